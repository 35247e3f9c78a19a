/*
 * Greys an ImageView out whenever it is set disabled and clears the tint when it is enabled again.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that looks dimmed while it is disabled.
 */
public class ColorFilterImageView extends ImageView {

    public ColorFilterImageView(Context context) {
        super(context);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes the inflated state through the override, so a view declared disabled starts grey.
        setEnabled(isEnabled());
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            clearColorFilter();
        } else {
            // MULTIPLY with 0xFF888888 scales each channel by 136/255, so white shows as 0x888888.
            setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }
}
