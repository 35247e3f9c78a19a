/*
 * Builds a two-dimensional sample frame for the tutorial by testing each cell's distance from the
 * board centre.
 */
package com.pelderex.pixelpurse.utils;

import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;

/**
 * Sample frame shown by the design tutorial.
 */
public class DesignTurorialData {

    /**
     * A 16x32 frame holding one pink disc in the middle.
     */
    public static int[][] getSampleData() {
        int[][] data = new int[DrawingBoardInterface.BOARD_ROW][DrawingBoardInterface.BOARD_COLUMN];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                // Radius 6 around (7.5, 15.5): row 7 sets columns 10 to 21 to 6, and all other
                // cells stay 0.
                if ((i - 7.5) * (i - 7.5) + (j - 15.5) * (j - 15.5) <= 36) {
                    data[i][j] = 6;
                }
            }
        }
        return data;
    }
}
