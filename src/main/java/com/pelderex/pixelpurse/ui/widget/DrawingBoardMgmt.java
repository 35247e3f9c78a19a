/*
 * Drives a drawing board view. It passes color, pattern, history and frame selection calls
 * straight through to the view, and it edits the pixels of the current frame in place. The editing
 * methods flip, rotate, shift and clear the frame. All frames share one 2-D array of rows, and
 * frame f owns the band of BOARD_COLUMN columns that starts at f * BOARD_COLUMN. Every pixel edit
 * saves history and then invalidates the view, in that order. Frame creation is throttled by time,
 * and playback runs on a ValueAnimator. The ABC pattern scrolls repeated text through a second,
 * endless animator. A list of rotation entries keyed by frame index is shared by all methods, and
 * it must be dropped or renumbered whenever frames change.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.dto.FrameRotateStatusDto;
import com.pelderex.pixelpurse.model.PixelModel;

import java.util.ArrayList;
import java.util.List;

public class DrawingBoardMgmt implements DrawingBoardInterface {

    private DrawingBoardView drawingBoardView;
    private ValueAnimator anim;
    /**
     * Minimum gap in milliseconds between two accepted createFrame calls; copy-based creation uses
     * MIN_COPY_INTERVAL with its own timestamp.
     */
    private long MIN_INTERVAL = 800;
    private long MIN_COPY_INTERVAL = 1000;
    /**
     * Zero until the first accepted call, so that call is never throttled; rejected calls leave
     * the timestamp unchanged, so the gap counts from the last accepted call.
     */
    private long lastCreateNewFrameTime;
    private long lastCopyFrameTime;
    /**
     * rotate90Degree adds an entry only when the lookup finds none, so each frame index has at
     * most one. Any other edit of that frame's pixels must drop its entry, and deleting or
     * swapping frames must renumber entries.
     */
    private List<FrameRotateStatusDto> frameRotateStatusDtos = new ArrayList<>();
    private ValueAnimator textAnim;
    /**
     * Width in columns of one copy of the scrolling text; the scroll duration is derived from it.
     */
    private int dataLen;


    /**
     * The listener goes straight to the view, which reports data, history and frame changes
     * through it.
     */
    public DrawingBoardMgmt(DrawingBoardView drawingBoardView, DataListener listener) {
        this.drawingBoardView = drawingBoardView;
        this.drawingBoardView.setDataListener(listener);
    }

    @Override
    public void setSelectColor(int color) {
        drawingBoardView.setSelectColor(color);
    }

    @Override
    public void setDrawingPatter(Pattern pattern) {
        drawingBoardView.setPattern(pattern);
    }

    @Override
    public Pattern getDrawingPatter() {
        return drawingBoardView.getPattern();
    }

    @Override
    public DrawingBoardDataDto getDrawingData() {
        return drawingBoardView.getData();
    }

    @Override
    public void initDrawingBoard(DrawingBoardDataDto drawingBoardDataDto) {
        // Entries refer to frames of the data being replaced, so they are dropped before the new
        // data is set.
        frameRotateStatusDtos.clear();
        drawingBoardView.setData(drawingBoardDataDto);
        drawingBoardView.invalidate();
    }

    @Override
    public int getFramesCount() {
        return getDrawingData().getFrameCount();
    }

    @Override
    public void lastStep() {
        // Undo may give back pixels of any frame, so no rotation entry still matches its frame.
        frameRotateStatusDtos.clear();
        drawingBoardView.lastStep();
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void flipHorizontal() {
        // History is saved after the pixels change, so the last entry is the frame as shown; the
        // rotation entry is dropped because a later rotation must start from the changed pixels.
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] datas = drawingBoardView.getData().getFrameData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        for (int i = 0; i < datas.length; i++) {
            int len = startIndex + BOARD_COLUMN;
            // Swaps column offset k with offset BOARD_COLUMN-1-k inside the band, because the
            // index expression reduces to startIndex + BOARD_COLUMN - 1 - k. The 16 swaps cover
            // half of a 32-column frame; for example, frame 1 swaps 32 with 63, and so on down to
            // 47 with 48.
            for (int t = startIndex; t < startIndex + 16; t++) {
                int temp = datas[i][t];
                datas[i][t] = datas[i][len - t - 1 + startIndex];
                datas[i][len - t - 1 + startIndex] = temp;
            }
        }
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void flipVertical() {
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] datas = drawingBoardView.getData().getFrameData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        for (int i = startIndex; i < startIndex + BOARD_COLUMN; i++) {
            int len = datas.length;
            // Swaps row t with row length-1-t for eight pairs, which is half of a 16-row array,
            // and only inside the current band, so other frames stay unchanged.
            for (int t = 0; t < 8; t++) {
                int temp = datas[t][i];
                datas[t][i] = datas[len - t - 1][i];
                datas[len - t - 1][i] = temp;
            }
        }
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void leftRotate90Degree() {
        rotate90Degree(true);
    }

    /**
     * Takes its pixels from the entry's getRotateData, not from the live frame; the entry keeps a
     * frame copy made when it was created. Left is passed as 270 and right as 90. The result
     * overwrites the band in every row before history is saved.
     */
    private void rotate90Degree(boolean isLeft) {
        int index = drawingBoardView.getData().getCurrentFrame();
        FrameRotateStatusDto frameRotateStatusDto = getFrameRotateStatusDto(index);
        if (frameRotateStatusDto == null) {
            // A copy, so later writes into the frame do not alter the base that the entry keeps.
            frameRotateStatusDto = new FrameRotateStatusDto(index, getFrameDataCopy(index), isLeft ? 270 : 90);
            frameRotateStatusDtos.add(frameRotateStatusDto);
        } else {
            frameRotateStatusDto.setRotateAngle(isLeft ? 270 : 90);
        }
        int[][] datas = drawingBoardView.getData().getFrameData();
        int[][] rotateDatas = frameRotateStatusDto.getRotateData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        for (int i = 0; i < datas.length; i++) {
            // Copies rotateDatas[i].length columns from the band start, so each rotated row must
            // be no wider than the band.
            System.arraycopy(rotateDatas[i], 0, datas[i], startIndex, rotateDatas[i].length);
        }
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void rightRotate90Degree() {
        rotate90Degree(false);
    }

    @Override
    public void moveLeft() {
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] datas = drawingBoardView.getData().getFrameData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        // Column 0 of the band is saved so it can wrap to the end; each row c0..c31 becomes
        // c1..c31,c0. The 31-element copy and the +31 offset assume a 32-column frame.
        int[] temp = new int[datas.length];
        int i;
        for (i = 0; i < datas.length; i++) {
            temp[i] = datas[i][startIndex];
        }
        for (i = 0; i < datas.length; i++) {
            System.arraycopy(datas[i], startIndex + 1, datas[i], startIndex, 31);
            datas[i][startIndex + 31] = temp[i];
        }
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();

    }

    @Override
    public void moveRight() {
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] datas = drawingBoardView.getData().getFrameData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        int[] temp = new int[datas.length];
        int i;
        for (i = 0; i < datas.length; i++) {
            // The last column is saved first and wraps to the front, so each row c0..c31 becomes
            // c31,c0..c30; System.arraycopy copies overlapping ranges as if through a temporary
            // buffer.
            temp[i] = datas[i][startIndex + 31];
        }
        for (i = 0; i < datas.length; i++) {
            System.arraycopy(datas[i], startIndex, datas[i], startIndex + 1, 31);
            datas[i][startIndex] = temp[i];
        }
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void moveUp() {
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] datas = drawingBoardView.getData().getFrameData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        // Row 0 is overwritten by the first copy, so the whole row is cloned beforehand; only its
        // band columns are used to fill the bottom row.
        int[] temp = datas[0].clone();
        for (int i = 0; i < datas.length - 1; i++) {
            System.arraycopy(datas[i + 1], startIndex, datas[i], startIndex, BOARD_COLUMN);
        }
        System.arraycopy(temp, startIndex, datas[datas.length - 1], startIndex, BOARD_COLUMN);
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void moveDown() {
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] datas = drawingBoardView.getData().getFrameData();
        int startIndex = drawingBoardView.getData().getCurrentFrame() * BOARD_COLUMN;
        // Rows are copied bottom-up so each source row is read before it is overwritten; the saved
        // last row wraps to row 0.
        int[] temp = datas[datas.length - 1].clone();
        for (int i = datas.length - 1; i > 0; i--) {
            System.arraycopy(datas[i - 1], startIndex, datas[i], startIndex, BOARD_COLUMN);
        }
        System.arraycopy(temp, startIndex, datas[0], startIndex, BOARD_COLUMN);
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void createFrame() {
        if (lastCreateNewFrameTime <= 0) {
            lastCreateNewFrameTime = System.currentTimeMillis();
        } else {
            long time = System.currentTimeMillis() - lastCreateNewFrameTime;
            if (time > MIN_INTERVAL) {
                lastCreateNewFrameTime = System.currentTimeMillis();
            } else {
                return;
            }
        }
        DrawingBoardDataDto drawingBoardDataDto = drawingBoardView.getData();
        drawingBoardDataDto.createNewFrame();
        // The new frame is taken to be the last one and becomes current before the view reloads
        // the data.
        drawingBoardDataDto.setCurrentFrame(drawingBoardDataDto.getFrameCount() - 1);
        drawingBoardView.initDrawingBoardWithData(drawingBoardDataDto);
        drawingBoardView.notifyDataChanged();
    }

    @Override
    public int[][] getFrameDataCopy(int index) {
        return drawingBoardView.getData().getFrameDataCopy(index);
    }

    @Override
    public int[][] getFrameDataWithColorVaule(int index) {
        return drawingBoardView.getData().getFrameDataWithColorVaule(index);
    }

    @Override
    public void createFrameFromOldFrame() {
        DrawingBoardDataDto drawingBoardDataDto = drawingBoardView.getData();
        // Copies the current frame's pixels, so this path goes through the same 1000 ms throttle
        // as createFrameFromAssignFrame.
        int[][] frameData = drawingBoardDataDto.getFrameDataCopy(drawingBoardDataDto.getCurrentFrame());
        createFrameFromAssignFrame(frameData);
    }

    @Override
    public void createFrameFromAssignFrame(int[][] frameData) {
        if (lastCopyFrameTime <= 0) {
            lastCopyFrameTime = System.currentTimeMillis();
        } else {
            long time = System.currentTimeMillis() - lastCopyFrameTime;
            if (time > MIN_COPY_INTERVAL) {
                lastCopyFrameTime = System.currentTimeMillis();
            } else {
                return;
            }
        }
        DrawingBoardDataDto drawingBoardDataDto = drawingBoardView.getData();
        drawingBoardDataDto.createNewFrameFromAssignFrame(frameData);
        // Selects the frame right after the one that was current before the view reloads.
        drawingBoardDataDto.setCurrentFrame(drawingBoardDataDto.getCurrentFrame() + 1);
        drawingBoardView.initDrawingBoardWithData(drawingBoardDataDto, false);
        drawingBoardView.notifyDataChanged();
    }

    @Override
    public void deleteFrame(int position) {
        // When the current frame is deleted, selection first moves to the previous frame, or stays
        // at 0 when frame 0 is deleted.
        if (position == getDrawingData().getCurrentFrame()) {
            int newIndex = position - 1;
            if (newIndex < 0) {
                newIndex = 0;
            }
            setCurrentFrame(newIndex);
        }
        drawingBoardView.getData().deleteFrame(position);
        deleteFrameRotateStatusDto(position);
        // len is the count after deletion, so the old last index equals len and the loop includes
        // it. The order must be ascending: each entry moves to i-1, an index already vacated,
        // while going downward could find a moved entry again and shift it twice. Example: with 4
        // frames, deleting 1 turns entries 2 and 3 into 1 and 2.
        int len = drawingBoardView.getData().getFrameCount();
        for (int i = position + 1; i <= len; i++) {
            FrameRotateStatusDto frameRotateStatusDto = getFrameRotateStatusDto(i);
            if (frameRotateStatusDto != null) {
                frameRotateStatusDto.setIndex(i - 1);
            }
        }
        drawingBoardView.notifyDataChanged();
    }

    public boolean isPaused() {
        return anim != null && anim.isPaused();
    }

    @Override
    public void play(AnimatorListenerAdapter animatorListenerAdapter,
                     ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        // A paused animator resumes where it stopped. Otherwise a new animator is built from the
        // current frame count, and the given listeners are attached to it.
        if (isPaused()) {
            anim.resume();
        } else {
            int framesCount = getDrawingData().getFrameCount();
            // Each frame gets FrameNavigationView.SCALE (100) value units and 1 second; 3 frames run
            // 0..300 over 3000 ms.
            anim = ValueAnimator.ofInt(0, framesCount * FrameNavigationView.SCALE);
            anim.setDuration(1000 * framesCount);
            anim.setInterpolator(new LinearInterpolator());
            anim.addListener(animatorListenerAdapter);
            anim.addUpdateListener(animatorUpdateListener);
            anim.start();
        }

    }

    @Override
    public void pause() {
        if (anim != null) {
            anim.pause();
        }
    }

    @Override
    public void stop() {
        if (anim != null) {
            // Clearing anim makes the next play build a fresh animator instead of resuming; the
            // board returns to frame 0. If nothing was played, stop does nothing.
            anim.cancel();
            anim = null;
            drawingBoardView.setCurrentFrame(0);
        }
    }

    @Override
    public void saveCurrentFrame() {
        // The current frame is saved as a copy, while saveAllFrame passes the live array; the
        // store-type ordinal tells the two apart.
        LitePalUtils.saveDrawingBoardDataDtos(getDrawingData().getFrameDataCopy(getCurrentFrame()),
                STORE_TYPE.A_FRAME.ordinal());
    }

    @Override
    public void saveAllFrame() {
        LitePalUtils.saveDrawingBoardDataDtos(getDrawingData().getFrameData(),
                STORE_TYPE.ALL_FRAME.ordinal());
    }

    @Override
    public void clearDrawing() {
        drawingBoardView.clearDrawing();
    }

    @Override
    public void clearCurrentFrame() {
        deleteFrameRotateStatusDto(drawingBoardView.getData().getCurrentFrame());
        int[][] frameData = drawingBoardView.getData().getFrameData();
        // A new int array is all zeros, so every row of the band is overwritten with 0; the row
        // bound here is BOARD_ROW, not the array length.
        int[] datas = new int[BOARD_COLUMN];
        int startIndex = drawingBoardView.getData().getCurrentFrame()
                * BOARD_COLUMN;
        for (int i = 0; i < BOARD_ROW; i++) {
            System.arraycopy(datas, 0, frameData[i], startIndex, BOARD_COLUMN);
        }
        drawingBoardView.saveHistory();
        drawingBoardView.invalidate();
    }

    @Override
    public void setPixelModel(PixelModel pixelModel) {
        drawingBoardView.setPixelModel(pixelModel);
    }

    @Override
    public void setAbcDataDto(AbcDataDto abcDataDto) {
        // setAbcData starts the animator with the old speed; setAbcPlaySpeed then re-times it,
        // because the animator is already running.
        setAbcData(abcDataDto.getData());
        setAbcDefaultColor(abcDataDto.getBgColor());
        drawingBoardView.setSelectColor(abcDataDto.getTextColor());
        setAbcPlaySpeed(abcDataDto.getSpeed());
    }

    /**
     * start holds the last animated value that produced a window, or -1 before any; speed is
     * columns per second, 20 by default; startIndex is the left edge of the next window.
     */
    private int start = -1;
    private int speed = 20;
    private int startIndex = 0;

    private void setAbcData(final int[][] abcData) {
        if (textAnim != null && textAnim.isRunning()) {
            textAnim.cancel();
            textAnim = null;
        }
        startIndex = 0;
        drawingBoardView.setPattern(Pattern.ABC);
        dataLen = abcData[0].length;
        // count is BOARD_COLUMN / width rounded up; for example, 32 columns with width 10 gives 3
        // remainder 2, so 4 copies and 40 columns, while width 32 gives 1 copy.
        int count = BOARD_COLUMN / abcData[0].length;
        if (BOARD_COLUMN % abcData[0].length > 0) {
            count++;
        }
        // Repeat the text horizontally until it covers at least one full board width
        final int[][] data =
                new int[BOARD_ROW][dataLen * count];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < data.length; j++) {
                // j runs over all BOARD_ROW rows of data, so abcData needs at least that many
                // rows.
                System.arraycopy(abcData[j], 0, data[j], dataLen * i, dataLen);
            }
        }
        // The value runs from 0 to dataLen each cycle and repeats forever, taking
        // dataLen*1000/speed ms. For example, 40 columns at speed 20 take 2000 ms, about speed
        // columns per second. The integer division needs a nonzero speed.
        textAnim = ValueAnimator.ofInt(0, dataLen);
        textAnim.setDuration(dataLen * 1000 / speed);
        textAnim.setInterpolator(new LinearInterpolator());
        textAnim.setRepeatMode(ValueAnimator.RESTART);
        textAnim.setRepeatCount(ValueAnimator.INFINITE);
        textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Advances by one column only when the integer value changes; getShowData moves
                // startIndex itself, so the animated value only paces the scroll.
                if (start != (int) animation.getAnimatedValue()) {
                    drawingBoardView.setAbcData(getShowData(data));
                    start = (int) animation.getAnimatedValue();
                }

            }
        });
        textAnim.start();
    }

    // Returns the visible 32-column window starting at startIndex, wrapping around, and advances it by one column
    public int[][] getShowData(int[][] data) {
        int[][] textData = new int[BOARD_ROW][BOARD_COLUMN];
        if (data[0].length - startIndex >= BOARD_COLUMN) {
            for (int i = 0; i < BOARD_ROW; i++) {
                System.arraycopy(data[i], startIndex, textData[i], 0, BOARD_COLUMN);
            }
        } else {
            // Wrap case, for example width 40 with startIndex 20: columns 20..39 go to 0..19, then
            // columns 0..11 go to 20..31. The data must be at least BOARD_COLUMN wide, which
            // setAbcData's copy count ensures.
            for (int i = 0; i < BOARD_ROW; i++) {
                System.arraycopy(data[i], startIndex, textData[i], 0, data[i].length - startIndex);
                System.arraycopy(data[i], 0, textData[i], data[i].length - startIndex,
                        BOARD_COLUMN - data[i].length + startIndex);
            }
        }
        startIndex += 1;
        // startIndex may equal the width. That window is all head columns, the same as index 0,
        // and the next step gives 1, so after the first pass the width stands in for 0 and each
        // cycle shows width distinct windows.
        if (startIndex > data[0].length) {
            startIndex -= data[0].length;
        }
        return textData;
    }

    @Override
    public void setAbcDefaultColor(int defColor) {
        drawingBoardView.setAbcDefaultColor(defColor);
    }

    @Override
    public void setAbcPlaySpeed(int speed) {
        this.speed = speed;
        // Only a running animator is re-timed, with a pause and resume around setDuration;
        // otherwise the stored speed is used when setAbcData builds the next animator.
        if (textAnim != null && textAnim.isRunning()) {
            textAnim.pause();
            textAnim.setDuration(dataLen * 1000 / speed);
            textAnim.resume();
        }
    }

    public int getCurrentFrame() {
        return drawingBoardView.getData().getCurrentFrame();
    }

    @Override
    public void setCurrentFrame(int currnetFrame) {
        drawingBoardView.setCurrentFrame(currnetFrame);
    }

    @Override
    public void setMaxHistorySteps(int maxHistorySteps) {
        drawingBoardView.setMaxHistorySteps(maxHistorySteps);
    }


    public void saveFrameRotateStatusDto(int index, int rotateAngle) {

    }

    public FrameRotateStatusDto getFrameRotateStatusDto(int index) {
        // Linear search that returns the first entry with the index, or null if there is none.
        for (FrameRotateStatusDto f : frameRotateStatusDtos) {
            if (index == f.getIndex()) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void deleteFrameRotateStatusDto(int index) {
        FrameRotateStatusDto frameRotateStatusDto = getFrameRotateStatusDto(index);
        if (frameRotateStatusDto != null) {
            // Removes only the entry found, which is enough because entries are added at most once
            // per index.
            frameRotateStatusDtos.remove(frameRotateStatusDto);
        }
    }

    @Override
    public void swapFrameRotateStatusDto(int a, int b) {
        // Both entries are looked up before either is renumbered; otherwise the second lookup
        // could find the first entry at its new index. If only one entry exists, it just moves to
        // the other index.
        FrameRotateStatusDto f1 = getFrameRotateStatusDto(a);
        FrameRotateStatusDto f2 = getFrameRotateStatusDto(b);
        if (f1 != null) {
            f1.setIndex(b);
        }
        if (f2 != null) {
            f2.setIndex(a);
        }
    }

    /**
     * Handed to the view in the constructor; no method of this class calls it directly.
     */
    public interface DataListener {

        void dataChanged(DrawingBoardDataDto drawingBoardDataDto);

        void historyStepsChanged(DrawingBoardDataDto drawingBoardDataDto, boolean canBack);

        void currFramedataChanged(int position);
    }

    /**
     * Declared here; no method of this class calls it.
     */
    public interface FramesListener {

        void addNewFrame();

        void frameSelect(int position);

        void deleteFrame(int position);

        void swapFrame(int srcPosition, int dstPosition);
    }

    /**
     * Declared here; no method of this class calls it.
     */
    public interface StoreFramesListener {

        void storeFrameSelect(DrawingBoardDataDto drawingBoardDataDto);

    }
}
