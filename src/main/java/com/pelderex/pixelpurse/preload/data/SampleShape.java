/*
 * Builds a flat, row-major sample frame by asking an Inside test about every cell; each sample
 * class passes one lambda for its shape.
 */
package com.pelderex.pixelpurse.preload.data;

import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;

/**
 * Fills one 16x32 sample frame with a single shape.
 */
class SampleShape {

    interface Inside {
        boolean contains(double row, double column);
    }

    /**
     * Cells inside the shape get the colour index, the others stay 0.
     */
    static int[] fill(int color, Inside inside) {
        int[] data = new int[DrawingBoardInterface.BOARD_ROW * DrawingBoardInterface.BOARD_COLUMN];
        for (int i = 0; i < data.length; i++) {
            // With 32 columns, i = 37 is row 1, column 5. The ints widen to double, so shapes can
            // test against half-cell centres such as 15.5.
            if (inside.contains(i / DrawingBoardInterface.BOARD_COLUMN, i % DrawingBoardInterface.BOARD_COLUMN)) {
                data[i] = color;
            }
        }
        return data;
    }
}
