/*
 * Builds a dialog whose only content is an ImageView that closes it when tapped; setBg picks the
 * picture and show stretches the window over the screen.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelderex.pixelpurse.R;

/**
 * Shows one help image over the whole screen; a tap closes it.
 */
public class HelpDialog extends Dialog {

    private ImageView imageView;

    public HelpDialog(Context context) {
        super(context, R.style.CustomDialog);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(imageView);
    }

    public void setBg(int resId) {
        // May be called before or after show; the picture is replaced in place.
        imageView.setImageResource(resId);
    }

    @Override
    public void show() {
        super.show();
        // The size is set after super.show(), while the window is showing, so MATCH_PARENT is
        // applied on every show.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attrs);
    }
}
