/*
 * Lights cells within taxicab distance 7 of (7.5, 15.5); row 7 lights columns 9 to 22.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a diamond.
 */
public class DonutAnim extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(6, (row, column) -> Math.abs(row - 7.5) + Math.abs(column - 15.5) <= 7);
    }
}
