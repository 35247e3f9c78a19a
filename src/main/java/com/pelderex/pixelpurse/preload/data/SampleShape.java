package com.pelderex.pixelpurse.preload.data;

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
        int[] data = new int[16 * 32];
        for (int i = 0; i < data.length; i++) {
            if (inside.contains(i / 32, i % 32)) {
                data[i] = color;
            }
        }
        return data;
    }
}
