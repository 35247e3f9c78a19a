/*
 * Lights an ellipse with half-axes of 6 rows and 12 columns around (7.5, 15.5); row 7 lights
 * columns 4 to 27.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a wide ellipse.
 */
public class EyeAnim extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(5, (row, column) -> (row - 7.5) * (row - 7.5) / 36 + (column - 15.5) * (column - 15.5) / 144 <= 1);
    }
}
