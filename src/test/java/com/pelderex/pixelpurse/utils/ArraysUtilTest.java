/*
 * Checks that copyAssignSize pads a 2 x 2 block to 3 x 3 with zeros, keeping the old cells top
 * left.
 */
package com.pelderex.pixelpurse.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Resizing a block of pixels. */
public class ArraysUtilTest {

    @Test
    public void aLargerSizeGivesRowsOfTheNewWidth() {
        int[][] resized = ArraysUtil.copyAssignSize(new int[][]{{1, 2}, {3, 4}}, 3, 3);
        assertArrayEquals(new int[][]{{1, 2, 0}, {3, 4, 0}, {0, 0, 0}}, resized);
    }
}
