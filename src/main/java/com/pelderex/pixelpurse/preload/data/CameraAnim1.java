/*
 * Puts colour index 2 into rows 4 to 11 and columns 2 to 29, giving 8 by 28 cells.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a wide bar.
 */
public class CameraAnim1 extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(2, (row, column) -> row >= 4 && row <= 11 && column >= 2 && column <= 29);
    }
}
