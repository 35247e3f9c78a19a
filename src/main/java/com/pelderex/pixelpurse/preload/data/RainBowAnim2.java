/*
 * Puts colour index 3 across every column of rows 6 to 9.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a band across the board.
 */
public class RainBowAnim2 extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(3, (row, column) -> row >= 6 && row <= 9);
    }
}
