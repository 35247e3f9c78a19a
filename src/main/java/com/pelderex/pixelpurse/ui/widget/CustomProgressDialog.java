/*
 * Shows a dialog holding progress_layout and, each time it is shown, starts the frame animation
 * that is the background of its loading image.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelderex.pixelpurse.R;

public class CustomProgressDialog extends Dialog {
    ImageView ivLoading;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.progress_layout, null);
        ivLoading = contentView.findViewById(R.id.iv_loading);

        setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();
        // The start is posted to the image view so it runs after the dialog's view is attached;
        // the background must be an AnimationDrawable or the cast throws.
        ivLoading.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();
                anim.start();
            }
        });
    }
}
