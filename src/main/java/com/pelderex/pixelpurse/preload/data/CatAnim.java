/*
 * Row 2 stays empty; row 3 lights columns 15 and 16, widening to columns 6 to 25 on row 13.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a triangle.
 */
public class CatAnim extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(1, (row, column) -> row >= 2 && row <= 13 && Math.abs(column - 15.5) <= (row - 2) * 0.9);
    }
}
