/*
 * Draws a horizontal row of colour swatch bitmaps, one for each resource id given to
 * setColorResIds, and outlines the selected swatch with a frame bitmap. onMeasure saves the view
 * size and calls measureChild, which splits the width left after paddings and gaps evenly into one
 * slot per swatch. onDraw lays the swatches out from left to right in those slots, and
 * onTouchEvent hit-tests a press against the same slots. A hit updates mDrawColorPosition and
 * redraws; the sound and the listener call happen only when a listener is set. setColorResIds must
 * be called before the first measure, because measureChild reads the array's length.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;

public class ColorPlateSelectedView extends LinearLayout {
    /**
     * The index selected at start; 4 is sky_blue in colors but orange in colorsActual.
     */
    public static final int DEFAULT_COLOR = 4;
    public static final int[] colors = new int[]{
            R.color.gray,
            R.color.dark_blue ,
            R.color.green,
            R.color.orange,
            R.color.sky_blue ,
            R.color.yellow ,
            R.color.pink ,
            R.color.white
    };
    /**
     * Holds the same eight ids as colors, with positions 3 and 4 swapped and positions 5 and 6
     * swapped, so an index means a different colour in each array: index 3 is orange in colors and
     * sky_blue here.
     */
    public static final int[] colorsActual= new int[]{
            R.color.gray,
            R.color.dark_blue ,
            R.color.green,
            // order is changed
            R.color.sky_blue ,
            R.color.orange,
            R.color.pink ,
            R.color.yellow ,
            R.color.white
    };



    /**
     * The bitmap resources drawn, one per slot; the array's length sets the number of slots.
     */
    private int[] colorResIds;
    // selected background resources id
    private int selectedColorBgRes = R.drawable.color_choose_frame;

    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    /**
     * mPaddingBetweenView is the gap between neighbouring swatches; mPaddingX and mPaddingY are
     * how far the selection frame extends past a swatch on each side.
     */
    private int mPaddingBetweenView;
    private int mPaddingX;
    private int mPaddingY;

    /**
     * The view size from the latest measure and the slot size measureChild derives from it;
     * mChildHeight is later overwritten in drawColorView.
     */
    private int mPlateViewWidth;
    private int mChildWidth;

    private int mPlateViewHeight;
    private int mChildHeight;

    /**
     * Top-left corner of the first swatch, equal to the left and top paddings.
     */
    private int mOriginalX;
    private int mOriginalY;

    //which color resource to draw now
    private int mDrawColorPosition = DEFAULT_COLOR;

    /**
     * Optional; when null, touches still change the selection but play no sound.
     */
    private onColorSelectedListener mOnColorSelectedListener;

    public ColorPlateSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public ColorPlateSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    /**
     * Styleable attributes are read by position 0 to 6. Values set in the layout are already in
     * pixels; the defaults are in dp and scaled by density, so the default 15 at density 2.0
     * becomes 30 px.
     */
    private void init(AttributeSet attributeSet, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ColorPlateSelectedView);
        mPaddingLeft = typedArray.getDimensionPixelOffset(0,
                dip2px(context, 15));
        mPaddingRight = typedArray.getDimensionPixelOffset(1,
                dip2px(context, 15));
        mPaddingTop = typedArray.getDimensionPixelOffset(2,
                dip2px(context, 10));
        mPaddingBottom = typedArray.getDimensionPixelOffset(3,
                dip2px(context, 10));
        mPaddingBetweenView = typedArray.getDimensionPixelSize(4,
                dip2px(context, 10));
        // getDimension returns a float, and the cast drops any fraction of a pixel.
        mPaddingX = (int) typedArray.getDimension(5, dip2px(context, 4));
        mPaddingY = (int) typedArray.getDimension(6, dip2px(context, 2));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColorView(canvas);
    }

    private void drawColorView(Canvas canvas) {
        // Nothing is drawn until ids are set and the frame resource is non-zero.
        if (null == colorResIds || colorResIds.length <= 0) return;
        if (0 ==selectedColorBgRes) return;
        for (int i = 0; i < colorResIds.length; i++) {
            // Color Board
            Bitmap colorBitmap = BitmapFactory.decodeResource(getResources(), colorResIds[i]);
            // Each slot starts one slot width plus one gap to the right of the previous one; with
            // mOriginalX 15, slot width 37 and gap 10, slot 2 starts at 15 + 47 × 2 = 109.
            int left = mOriginalX + (mChildWidth + mPaddingBetweenView) * i;
            if (null != colorBitmap) {
                int colorBitmapWidth = colorBitmap.getWidth();
                if (0 != colorBitmapWidth) {
                    // The height follows the bitmap's aspect ratio: a 20×40 bitmap in a 37-pixel
                    // slot gives 37 × 40 / 20 = 74. Because the value is stored in the field, hit
                    // tests after the first draw use this height, not the one from measureChild.
                    mChildHeight = (mChildWidth * colorBitmap.getHeight()) / colorBitmapWidth;
                }
                drawImage(canvas, colorBitmap, left, mOriginalY, mChildWidth, mChildHeight);
            }

            // selected color
            if (i == mDrawColorPosition) {
                Bitmap selectedBitmap = BitmapFactory.decodeResource(getResources(),
                        selectedColorBgRes);
                // The frame is drawn after the swatch so it sits on top, enlarged by mPaddingX on
                // the left and right and by mPaddingY on the top and bottom.
                drawImage(canvas, selectedBitmap, left - mPaddingX, mOriginalY - mPaddingY, mChildWidth + 2 * mPaddingX, mChildHeight + 2* mPaddingY);
            }
        }
    }

    private void drawImage(Canvas canvas, Bitmap bitmap, int originX, int originY, int drawWidth, int drawHeight) {
        Rect bitmapRect = new Rect();
        bitmapRect.left = originX;
        bitmapRect.top = originY;
        bitmapRect.right = originX + drawWidth;
        bitmapRect.bottom = originY + drawHeight;
        // A null source rect scales the whole bitmap into the destination rect.
        canvas.drawBitmap(bitmap, null, bitmapRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press is handled; the return value comes from the LinearLayout default, whether
        // or not a swatch was hit.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float xPos = event.getX();
                float yPos = event.getY();
                if (isTouchValid(xPos, yPos)) {
                    invalidate();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //get ColorPlateView height and width
        mPlateViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The raw spec sizes are used whatever the measure mode is.
        mPlateViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measureChild();
    }


    /**
     * measure child width and height
     */
    public void measureChild() {
        mOriginalX = mPaddingLeft;
        mOriginalY = mPaddingTop;
        // Integer division drops the remainder: with width 400, side paddings 15 and 15, gap 10
        // and eight ids, (400 − 30 − 70) / 8 = 37, leaving 4 pixels unused at the right.
        mChildWidth = (mPlateViewWidth - mPaddingLeft - mPaddingRight - (colorResIds.length - 1) * mPaddingBetweenView) / colorResIds.length;
        mChildHeight = mPlateViewHeight - mPaddingTop - mPaddingBottom;
    }

    private boolean isTouchValid(float xPos, float yPos) {
        for (int i = 0; i < colorResIds.length; i++) {
            float originX = mOriginalX + (mChildWidth + mPaddingBetweenView) * i;
            float originY = mOriginalY;

            // The bounds are inclusive; only when the gap is 0 can a point on a shared edge fall
            // in two slots, and then the lower index wins because the loop returns on the first
            // match.
            if (originX <= xPos && xPos <= originX + mChildWidth && originY <= yPos && yPos <= originY + mChildHeight) {
                mDrawColorPosition = i;
                if (null != mOnColorSelectedListener) {
                    // The sound and the callback happen only when a listener is set, but the
                    // selection above changes either way.
                    MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Select);
                    mOnColorSelectedListener.onColorSelected(mDrawColorPosition);
                }
                return true;
            }
        }
        return false;
    }


    public void setOnColorSelectedListener(onColorSelectedListener onColorSelectedListener) {
        this.mOnColorSelectedListener = onColorSelectedListener;
    }

    public interface onColorSelectedListener {
        void onColorSelected(int position);
    }

    public int getmDrawColorPosition() {
        return mDrawColorPosition;
    }

    /**
     * This does not play a sound or notify the listener; an index outside 0 to length − 1 means no
     * frame is drawn.
     */
    public void setmDrawColorPosition(int mDrawColorPosition) {
        this.mDrawColorPosition = mDrawColorPosition;
        invalidate();
    }

    /**
     * dip to px
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setColorResIds(int[] colorResIds) {
        // The array is stored as given and takes effect at the next measure and draw; this call
        // does not itself trigger either.
        this.colorResIds = colorResIds;
    }

    public void setSelectedColorBgRes(int selectedColorBgRes) {
        this.selectedColorBgRes = selectedColorBgRes;
    }
}
