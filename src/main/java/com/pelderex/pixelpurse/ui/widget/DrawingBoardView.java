/*
 * Shows and edits one frame of a dot-grid animation, where each cell holds a palette index drawn
 * as a circle colored from DrawingBoardInterface.colors. Frames sit side by side in one array, so
 * frame f occupies columns f*maxColumn to f*maxColumn+maxColumn-1 of every row. Touches map to a
 * cell and apply the current pattern: pen, eraser, or a stamp preview that is committed on
 * finger-up. Each release then appends a snapshot to a bounded undo list and tells the
 * DrawingBoardMgmt.DataListener. A listener must be set before the first touch, because the
 * data-change calls reach it without a null check.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.utils.ArraysUtil;

import java.util.ArrayList;

public class DrawingBoardView extends View {
    // 面板的最大行列数
    private int maxRow = DrawingBoardInterface.BOARD_ROW;
    /**
     * Defaults come from DrawingBoardInterface; parseAttrs may override both before the first
     * blank array is built.
     */
    private int maxColumn = DrawingBoardInterface.BOARD_COLUMN;
    /*** 历史操作保存上限*/
    private int maxHistorySteps = 10;

    /*只需要绘图，不需处理事件*/
    private boolean isPreview = false;
    // 面板上的点半径
    private int dotRadius = 16;
    // 空白边距
    private int padding = 10;
    // 点的宽度
    private float dotWidth;
    // 画板的数据
    private DrawingBoardDataDto dataDto;
    // 選択された図形
    private PixelModel pixelModel;
    // 描いた状態・選択した状態・画板の状態
    private DrawingBoardInterface.Pattern pattern;
    /**ABC モードで未入力の点の色*/
    private int abcDefultColor = 0;
    // 当前操作的颜色
    private int selectColor;
    // 該当枠が選択されたかどうか
    private boolean isSelected = false;
    /**
     * Undo history of snapshots, where the last entry mirrors the current state, so undo restores
     * the one before it; saveHistory keeps at most maxHistorySteps + 1 entries.
     */
    private ArrayList<DrawingBoardDataDto> drawingBoardDataDtos = new ArrayList<>();
    /**
     * Grid shown in the ABC pattern instead of the frame data; it must be set before that pattern
     * draws, since onDraw reads abcData[0] directly.
     */
    private int[][] abcData;
    // 図形
    private int[][] stampData;

    /**
     * notifyHistoryStepsChanged checks this for null, but notifyDataChanged and fingerUp call it
     * directly.
     */
    private DrawingBoardMgmt.DataListener dataListener;

    public DrawingBoardView(Context context) {
        super(context);
        initDrawingBoard();
    }

    /**
     * Attributes are parsed before initDrawingBoard so the initial blank frame uses the configured
     * row and column counts.
     */
    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(context, attrs);
        initDrawingBoard();
    }

    public DrawingBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(context, attrs);
        initDrawingBoard();
    }

    public void parseAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by position within the drawingBoard styleable, and each default
        // equals the field initializer, so an unset attribute leaves that value unchanged.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.drawingBoard);
        maxRow = ta.getInteger(0, DrawingBoardInterface.BOARD_ROW);
        maxColumn = ta.getInteger(1, DrawingBoardInterface.BOARD_COLUMN);
        isPreview = ta.getBoolean(3, false);
        // dotRadius is a fixed pixel radius, not derived from dotWidth, so circles may overlap or
        // leave gaps depending on the measured cell size.
        dotRadius = ta.getInteger(2, 16);
        padding = ta.getInteger(4, 10);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On tablets outside preview, a view at least twice as wide as tall is fitted to its
        // height: height 820, padding 10 and 16 rows give dotWidth 800/16 = 50, and the width
        // shrinks to 50 * maxColumn + 20. Otherwise, as on phones, the cell size comes from the
        // width and the height follows.
        if (AppContext.isTablet(getContext()) && !isPreview) {
            if (MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec) * 2) {
                dotWidth = (float) (MeasureSpec.getSize(heightMeasureSpec) - padding * 2) / (float) maxRow;
                int width = (int) (dotWidth * maxColumn + padding * 2);
                this.setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
            } else {
                dotWidth = (float) (MeasureSpec.getSize(widthMeasureSpec) - padding * 2) / (float) maxColumn;
                int height = (int) (dotWidth * maxRow + padding * 2);
                this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
            }
        } else {
            dotWidth = (float) (MeasureSpec.getSize(widthMeasureSpec) - padding * 2) / (float) maxColumn;
            int height = (int) (dotWidth * maxRow + padding * 2);
            this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Starts with a single blank frame, every cell palette index 0, at frame 0.
     */
    public void initDrawingBoard() {
        int[][] data = new int[maxRow][maxColumn];
        initDrawingBoardWithData(new DrawingBoardDataDto(data, 0));
    }

    public void initDrawingBoardWithData(DrawingBoardDataDto dataDto) {
        initDrawingBoardWithData(dataDto, true);
    }

    /**
     * With isSelectedLastFrame the last frame becomes current; otherwise the current frame is set
     * to itself. The new state is appended to the existing history without trimming, and when
     * called from a constructor the listener is still null, which notifyHistoryStepsChanged
     * tolerates.
     */
    public void initDrawingBoardWithData(DrawingBoardDataDto dataDto, boolean isSelectedLastFrame) {
        this.dataDto = dataDto;
        if (isSelectedLastFrame) {
            this.dataDto.setCurrentFrame(this.dataDto.getFrameCount() - 1);
        } else {
            this.dataDto.setCurrentFrame(this.dataDto.getCurrentFrame());
        }
        drawingBoardDataDtos.add(new DrawingBoardDataDto(dataDto.getFrameData(), dataDto.getCurrentFrame()));
        notifyHistoryStepsChanged();
        this.invalidate();
    }

    /**
     * 画图：背景、各点的颜色、图形预览、选中时的边框
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.black));

        // The canvas is in the view's own coordinates, so the background starts at 0,0.
        Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        // In ABC mode only abcData is drawn, walked column by column, so its own dimensions decide
        // how many dots appear; zero cells take abcDefultColor and non-zero cells selectColor.
        if (DrawingBoardInterface.Pattern.ABC.equals(getPattern())) {
            for (int i = 0; i < abcData[0].length; i++) {
                for (int j = 0; j < abcData.length; j++) {
                    paint.setColor(getColor(abcData[j][i]));
                    if (abcData[j][i] == 0) {
                        paint.setColor(getColor(abcDefultColor));
                    } else {
                        paint.setColor(getColor(selectColor));
                    }
                    canvas.drawCircle(dotWidth / 2 + padding + (i * dotWidth),
                            dotWidth / 2 + padding + (j * dotWidth), dotRadius, paint);
                }
            }
        } else {
            for (int i = 0; i < maxColumn; i++) {
                for (int j = 0; j < maxRow; j++) {
                    // Reads the current frame's slice: with maxColumn 16 and frame 2, column i
                    // maps to array column 32 + i.
                    paint.setColor(getColor(dataDto.getFrameData()[j][maxColumn * dataDto.getCurrentFrame() + i]));
                    canvas.drawCircle(dotWidth / 2 + padding + (i * dotWidth),
                            dotWidth / 2 + padding + (j * dotWidth), dotRadius, paint);
                }
            }
            // The pending stamp is drawn over the frame in the selected color at each non-zero
            // cell; it is not part of the frame data until fingerUp copies it in.
            if (getPattern() != null && DrawingBoardInterface.Pattern.GRAPHIC.equals(getPattern()) && getStampData() != null) {
                paint.setColor(getColor(getSelectColor()));
                for (int i = 0; i < getStampData()[0].length; i++) {
                    for (int j = 0; j < getStampData().length; j++) {
                        if (getStampData()[j][i] != 0) {
                            canvas.drawCircle(dotWidth / 2 + padding + (i * dotWidth), dotWidth / 2 + padding + (j * dotWidth), dotRadius, paint);
                        }
                    }
                }
            }
        }

        // The selection border is a 10-pixel stroke around the whole view.
        if (isSelected) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setColor(0xFFF350AD);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * ResIDより、色を取得
     *
     * @param i 色のインデックス
     * @return int
     */
    private int getColor(int i) {
        // Cell values are indexes into DrawingBoardInterface.colors, not ARGB colors.
        return getResources().getColor(DrawingBoardInterface.colors[i]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 僅只是展示，則不處理事件
        if (isPreview) {
            return false;
        }
        // 判斷觸摸落點, 設置顏色
        setPointByTouch(event.getX(), event.getY());
        // Down, move and up events all paint at the touched cell; only the up event commits a
        // stamp and records history, so a whole stroke becomes one undo step.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                this.fingerUp();
                break;
        }
        this.invalidate();
        // Returning true keeps the rest of the gesture's move and up events coming to this view.
        return true;
    }

    /**
     * 指を離す時に処理を行う
     */
    private void fingerUp() {
        // The stamp's non-zero cells are written into the current frame's slice in the selected
        // color, then the stamp is cleared so the preview stops drawing.
        if (DrawingBoardInterface.Pattern.GRAPHIC.equals(getPattern()) && getStampData() != null) {
            for (int i = 0; i < getStampData().length; i++) {
                for (int j = 0; j < getStampData()[i].length; j++) {
                    if (stampData[i][j] != 0) {
                        dataDto.getFrameData()[i][maxColumn * dataDto.getCurrentFrame() + j] = getSelectColor();
                    }
                }
            }
            setStampData(null);
        }

        // Runs for every pattern, so each release, even one outside the grid, notifies the
        // listener and adds a history snapshot.
        dataListener.currFramedataChanged(dataDto.getCurrentFrame());
        saveHistory();
    }

    public void saveHistory() {
        // The snapshot is built from the current frame array; lastStep copies frame data with
        // dataCopy when restoring.
        DrawingBoardDataDto drawingBoardDataDto = new DrawingBoardDataDto(dataDto.getFrameData(), dataDto.getCurrentFrame());
        drawingBoardDataDtos.add(drawingBoardDataDto);
        // 修改事件保存上限
        if (drawingBoardDataDtos.size() > (maxHistorySteps + 1)) {
            drawingBoardDataDtos.remove(0);
        }
        notifyHistoryStepsChanged();
    }

    /**
     * 根据画笔的坐标、槽的像素大小，对应其相应的绘制区间
     *
     * @param px 触摸点的x坐标
     * @param py 触摸点的y坐标
     */
    private void setPointByTouch(double px, double py) {
        // 根据px和py获得其下标位置
        int i = (int) ((px - padding) / dotWidth);
        // The cast truncates toward zero: with padding 10 and dotWidth 50, x = 135 gives 125/50 =
        // 2.5, column 2, and x = 5 gives -0.1, which also becomes column 0 instead of being
        // rejected.
        int j = (int) ((py - padding) / dotWidth);
        // Touches past the grid change nothing here, but onTouchEvent still redraws and, on
        // release, still calls fingerUp.
        if (j >= maxRow || j < 0 || i >= maxColumn || i < 0) {
            return;
        }
        // getPattern never returns null, so the switch always has a value.
        switch (getPattern()) {
            case DRAW_MANUAL:
                // The draw sound plays on every in-bounds event of a stroke, not once per stroke.
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Draw);
                dataDto.getFrameData()[j][dataDto.getCurrentFrame() * maxColumn + i] = selectColor;
                break;
            case ERASER:
                // Erasing writes palette index 0, and the sound plays only when the cell was not
                // already empty.
                if (dataDto.getFrameData()[j][dataDto.getCurrentFrame() * maxColumn + i] != 0) {
                    MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Erase);
                    dataDto.getFrameData()[j][dataDto.getCurrentFrame() * maxColumn + i] = 0;
                }
                break;
            case GRAPHIC:
                // 選択されたイラストは配列を変換し、現在画板のサイズに基づいて配置
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Draw);
                // The stamp is rebuilt on each event from the selected model, offset by half its
                // size around the touched dot: a model 5 wide touched at column 8 gets column
                // offset 8 - 2 = 6. pixelModel must be set before GRAPHIC touches.
                this.stampData = ArraysUtil.copyAssignSize(pixelModel.getData(), maxColumn, maxRow, (i - pixelModel.getWidth() / 2), (j - pixelModel.getHeight() / 2));
                break;
            default:
                break;
        }
        // Called for every in-bounds event, so the listener hears each change during a stroke, not
        // only on release.
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        dataListener.dataChanged(dataDto);
    }

    public void notifyHistoryStepsChanged() {
        if (this.dataListener != null) {
            dataListener.historyStepsChanged(dataDto, canBack());
        }
    }

    // クリア
    public void clearDrawing() {
        // All frames are replaced by one blank frame and the history is emptied, so canBack stays
        // false until two further snapshots are saved.
        int[][] data = new int[maxRow][maxColumn];
        dataDto.setFrameData(data);
        dataDto.setCurrentFrame(0);
        drawingBoardDataDtos.clear();
        setStampData(null);
        invalidate();
        notifyDataChanged();
        notifyHistoryStepsChanged();
    }

    // 戻る
    public void lastStep() {
        // The last entry is the current state, so the one before it is restored: with 3 entries,
        // index 1 is copied back and index 2 removed, leaving 2.
        if (canBack()) {
            int size = drawingBoardDataDtos.size();
            // 前回のデータを取得
            DrawingBoardDataDto dto = drawingBoardDataDtos.get(size - 2);
            dataDto.setFrameData(DrawingBoardDataDto.dataCopy(dto.getFrameData()));
            // setCurrentFrame also redraws and notifies the data listener.
            setCurrentFrame(dto.getCurrentFrame());
            drawingBoardDataDtos.remove(size - 1);
            this.invalidate();
            notifyHistoryStepsChanged();
        }
    }

    public boolean canBack() {
        int size = drawingBoardDataDtos.size();
        // Two entries are needed because the last one mirrors what is shown.
        if (size > 1) {
            return true;
        }
        return false;
    }

    public DrawingBoardInterface.Pattern getPattern() {
        // A null pattern, including one passed to setPattern, falls back to the pen.
        if (pattern == null) {
            pattern = DrawingBoardInterface.Pattern.DRAW_MANUAL;
        }
        return pattern;
    }

    public void setPattern(DrawingBoardInterface.Pattern pattern) {
        this.pattern = pattern;
    }

    public int getSelectColor() {
        return selectColor;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public DrawingBoardDataDto getData() {
        return dataDto;
    }

    public void setData(DrawingBoardDataDto dataDto) {
        // Replaces the data without redrawing; the undo history starts again from it.
        this.dataDto = dataDto;
        drawingBoardDataDtos.clear();
        saveHistory();
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public void setMaxHistorySteps(int maxHistorySteps) {
        this.maxHistorySteps = maxHistorySteps;
    }

    /**
     * Changes the shown frame without recording a history snapshot.
     */
    public void setCurrentFrame(int currentFrame) {
        dataDto.setCurrentFrame(currentFrame);
        this.invalidate();
        notifyDataChanged();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        this.invalidate();
    }

    public void setDataListener(DrawingBoardMgmt.DataListener dataListener) {
        this.dataListener = dataListener;
    }

    private int[][] getStampData() {
        return stampData;
    }

    private void setStampData(int[][] stampData) {
        this.stampData = stampData;
    }

    public PixelModel getPixelModel() {
        return pixelModel;
    }

    public void setPixelModel(PixelModel pixelModel) {
        this.pixelModel = pixelModel;
    }

    public void setAbcData(int[][] abcData) {
        this.abcData = abcData;
        this.invalidate();
    }

    public void setAbcDefaultColor(int color) {
        this.abcDefultColor = color;
        this.invalidate();
    }
}
