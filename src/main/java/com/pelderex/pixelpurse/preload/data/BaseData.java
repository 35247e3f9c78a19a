/*
 * Base for preset animations: construction calls the subclass's init to fill a flat cell array,
 * turns it into a multi-frame grid and saves it straight away under the ALL_FRAME type. init runs
 * before subclass field initializers and constructor bodies, so it must assign data without
 * relying on them.
 */
package com.pelderex.pixelpurse.preload.data;

import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;

public abstract class BaseData {
    private static int maxRow = DrawingBoardInterface.BOARD_ROW;
    private static int maxColumn = DrawingBoardInterface.BOARD_COLUMN;
    protected int[] data;
    private  DrawingBoardDataDto drawingBoardDataDto;

    public BaseData() {
        init();
        drawingBoardDataDto=convertToDrawingBoardDataDto();
        saveToDB();

    }


    public DrawingBoardDataDto convertToDrawingBoardDataDto(){
        DrawingBoardDataDto drawingBoardDataDto=new DrawingBoardDataDto();
        drawingBoardDataDto.setType(DrawingBoardInterface.STORE_TYPE.ALL_FRAME.ordinal());
        drawingBoardDataDto.setFrameData(getFrameData());
        return drawingBoardDataDto;
    }

    /**
     * data is a run of row-major frames of maxRow*maxColumn cells, laid side by side: cell (row j,
     * column k) of frame i lands at column maxColumn*i+k, and a trailing partial frame is dropped.
     * Values 3 and 4, and 5 and 6, are swapped; all others pass through unchanged.
     */
    public int[][] getFrameData() {
        int[][] assset = new int[maxRow][maxColumn * (data.length / (maxRow * maxColumn))];
        int index = 0;
        int frameSize = data.length / (maxRow * maxColumn);
        for (int i = 0; i < frameSize; i++) {
            for (int j = 0; j < maxRow; j++) {
                for (int k = 0; k < maxColumn; k++) {
                    int color = data[index];
                    if (color == 3) {
                        color = 4;
                    } else if (color == 4) {
                        color = 3;
                    } else if (color == 5) {
                        color = 6;
                    } else if (color == 6) {
                        color = 5;
                    }
                    assset[j][maxColumn * i + k] = color;
                    index++;
                }
            }
        }

        return assset;
    }

    public void saveToDB(){
        LitePalUtils.saveDrawingBoardDataDtos(drawingBoardDataDto.getFrameData(), DrawingBoardInterface.STORE_TYPE.ALL_FRAME.ordinal());

    }

    abstract void init();
}
