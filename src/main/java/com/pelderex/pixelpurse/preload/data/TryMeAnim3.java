/*
 * Puts colour index 1 over rows 3 to 12 and columns 11 to 20: a 10 by 10 square centred on column
 * 15.5.
 */
package com.pelderex.pixelpurse.preload.data;

/**
 * First-run sample clip: a dark blue square.
 */
public class TryMeAnim3 extends BaseData {

    @Override
    void init() {
        data = SampleShape.fill(1, (row, column) -> row >= 3 && row <= 12 && column >= 11 && column <= 20);
    }
}
