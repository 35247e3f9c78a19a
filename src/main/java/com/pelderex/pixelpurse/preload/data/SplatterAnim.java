/*
 * Lights cells within distance 6 of (7.5, 15.5); row 7 lights columns 10 to 21.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a green disc.
 */
public class SplatterAnim extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(2, (row, column) -> (row - 7.5) * (row - 7.5) + (column - 15.5) * (column - 15.5) <= 36);
    }
}
