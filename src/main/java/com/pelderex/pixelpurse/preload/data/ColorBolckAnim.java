/*
 * Puts colour index 7 over rows 2 to 13 and columns 4 to 27, giving 12 by 24 cells.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a large block.
 */
public class ColorBolckAnim extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(7, (row, column) -> row >= 2 && row <= 13 && column >= 4 && column <= 27);
    }
}
