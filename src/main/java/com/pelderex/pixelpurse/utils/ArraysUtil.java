/*
 * Static helpers for int arrays: joining a list of arrays end to end, flattening a grid row by
 * row, and copying a grid deeply or into a fresh heigh-by-width grid, zero-filled where the source
 * supplies nothing.
 */
package com.pelderex.pixelpurse.utils;

import java.util.List;

public class ArraysUtil {

    /**
     * Folds the list in order through joinArrays; an empty list returns null, and a one-element
     * list returns that same array object.
     */
    public static int[] contactArrays(List<int[]> datas) {

        int[] result = null;
        for (int i = 0; i < datas.size(); i++) {
            int[] data = datas.get(i);
            result = joinArrays(result, data);
        }

        return result;
    }

    private static int[] joinArrays(int[] ar1, int[] ar2) {

        int datas[] = ar2;
        // With no result yet, ar2 itself is returned uncopied; otherwise {1,2} and {3} give a new
        // {1,2,3}.
        if (ar1 != null) {
            datas = new int[ar1.length + ar2.length];
            for (int i1 = 0; i1 < ar1.length; i1++) {
                datas[i1] = ar1[i1];
            }
            for (int i2 = ar1.length; i2 < ar1.length + ar2.length; i2++) {
                datas[i2] = ar2[i2 - ar1.length];
            }
        }
        return datas;
    }

    public static int[] convertToOneDimensionArray(int datas[][]) {
        int[] dst;

        // Row 0's length is the stride: in a 2 by 3 grid, [1][2] lands at 3*1+2 = 5. Null or empty
        // input gives a zero-length array.
        if (datas != null && datas.length > 0 && datas[0].length > 0) {
            dst = new int[datas.length * datas[0].length];
            for (int i = 0; i < datas.length; i++) {
                for (int z = 0; z < datas[i].length; z++) {
                    dst[datas[0].length * i + z] = datas[i][z];
                }
            }
        } else {
            dst = new int[0];
        }
        return dst;
    }

    /**
     * 深拷贝二維數組
     */
    public static int[][] copy(int[][] src) {
        int[][] des = new int[src.length][];
        for (int i = 0; i < src.length; i++) {
            des[i] = src[i].clone();
        }
        return des;
    }

    public static int[][] copyAssignSize(int[][] src, int width, int heigh) {

        int des[][] = new int[heigh][width];

        // A smaller target in either dimension clips rows and columns past heigh and width cell by
        // cell.
        if (heigh < src.length || width < src[0].length) {

            for (int i = 0; i < src.length ; i++) {
                if(i >= heigh){
                    break;
                }
                for (int j = 0; j < src[i].length ; j++) {
                    if(j >= width){
                        break;
                    }
                    des[i][j] = src[i][j];
                }
            }

        } else {
            // Rows are copied into des's own rows of the requested width, and rows past
            // src.length stay zero-filled.
            for (int i = 0; i < src.length ; i++) {
                System.arraycopy(src[i], 0, des[i], 0, src[i].length);
            }
        }
        return des;
    }

    public static int[][] copyAssignSize(int[][] src, int width, int heigh, int fromX, int fromY) {

        int des[][] = new int[heigh][width];

        // src[i][j] goes to des[fromY+i][fromX+j]; cells landing at a negative index are dropped,
        // so fromX = -1 puts src column 1 in des column 0, and copying stops at the target's edge.
        for (int i = 0, y = fromY; i < src.length && y < heigh; i++, y++) {

            for (int j = 0, x = fromX; j < src[i].length && x < width; j++, x++) {

                if(y >= 0 && x >= 0) {
                    des[y][x] = src[i][j];
                }
            }

        }
        return des;
    }


}
