/*
 * Declares the contract for the pixel drawing board: its fixed size, palette, drawing modes and
 * store types, plus the editing, frame, playback and history operations an implementation must
 * provide.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.model.PixelModel;

public interface DrawingBoardInterface {
    /**
     * Interface fields are implicitly public, static and final; grids are allocated rows first, as
     * [BOARD_ROW][BOARD_COLUMN].
     */
    public int BOARD_COLUMN = 32;
    public int BOARD_ROW = 16;
    /**
     * Same order as ColorPlateSelectedView.colors, not colorsActual, so indices match that array
     * only.
     */
    public int[] colors = new int[]{
            R.color.gray,
            R.color.dark_blue,
            R.color.green,
            R.color.orange,
            R.color.sky_blue,
            R.color.yellow,
            R.color.pink,
            R.color.white
    };

    enum Pattern {
        DRAW_MANUAL,
        ERASER,
        GRAPHIC,
        ABC
    }

    /**
     * Ordinals of these constants are passed as the stored type value, for example
     * ALL_FRAME.ordinal() in VideoClipStorageFragment, so reordering the constants changes which
     * stored records a query selects.
     */
    enum STORE_TYPE {
        A_FRAME,
        ALL_FRAME
    }

    void flipVertical();

    void flipHorizontal();

    void moveLeft();

    void moveRight();

    void moveUp();

    void moveDown();

    void clearDrawing();

    void clearCurrentFrame();

    void rightRotate90Degree();

    void leftRotate90Degree();

    void createFrame();

    void createFrameFromOldFrame();

    void createFrameFromAssignFrame(int[][] assignedData);

    void setCurrentFrame(int index);

    void deleteFrame(int index);

    void deleteFrameRotateStatusDto(int index);

    void swapFrameRotateStatusDto(int from, int to);

    void setDrawingPatter(Pattern pattern);

    Pattern getDrawingPatter();

    void setAbcDataDto(AbcDataDto abcDataDto);

    void setAbcPlaySpeed(int i);

    void setAbcDefaultColor(int i);

    void saveCurrentFrame();

    void saveAllFrame();

    void play(AnimatorListenerAdapter mListener, ValueAnimator.AnimatorUpdateListener mUpdateListener);

    void stop();

    void pause();

    DrawingBoardDataDto getDrawingData();

    /**
     * Loads the given data as the board's content; DesignTutorialDialog's host receives such DTOs
     * through setTutorialData.
     */
    void initDrawingBoard(DrawingBoardDataDto data);

    void lastStep();

    void setSelectColor(int color);

    void setPixelModel(PixelModel pixelModel);

    /**
     * Pairs with lastStep and canBack, which step back through this bounded history.
     */
    void setMaxHistorySteps(int count);

    int getFramesCount();

    int[][] getFrameDataCopy(int index);

    int[][] getFrameDataWithColorVaule(int index);

    boolean canBack();


}
