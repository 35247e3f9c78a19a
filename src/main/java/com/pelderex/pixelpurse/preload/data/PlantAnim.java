/*
 * Puts colour index 4 in columns 14 to 17 on every row except row 0.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a bar standing on the bottom.
 */
public class PlantAnim extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(4, (row, column) -> column >= 14 && column <= 17 && row >= 1);
    }
}
