/*
 * A radio group of four font styles. Checking a different button plays the select sound and sends
 * the matching PixelModel.ModelStyle to the hosting TextPreviewActivity. checkedRadioButtonId
 * holds the last id acted on, starting from whatever the layout has checked, so a callback that
 * repeats that id is not sent again. setStyle checks a button by child position, which goes
 * through the same listener.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.aitivity.TextPreviewActivity;

public class TextStyleFragment extends Fragment {
    private View mRootView;
    private RadioGroup mRadioGroup;
    private int checkedRadioButtonId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_text_style, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mRadioGroup = mRootView.findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroupListener());
        // Records the layout's initial choice, so a callback for the button that starts checked
        // sends no style.
        checkedRadioButtonId=mRadioGroup.getCheckedRadioButtonId();
    }

    public void setStyle(int index) {
        if (mRadioGroup!=null){
            // The index is a child position, not a style. It works only if the layout's children
            // are the four buttons in style order. Before initView this call does nothing.
            mRadioGroup.check(mRadioGroup.getChildAt(index).getId());
        }
    }

    private class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The sound plays before the repeat check, so it plays even when no style is sent.
            MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Select);
            if (checkedRadioButtonId!=checkedId){
                checkedRadioButtonId=checkedId;
                // FontStyle1 is used when the checked id matches none of the four buttons.
                PixelModel.ModelStyle style=PixelModel.ModelStyle.FontStyle1;
                switch (group.getCheckedRadioButtonId()){
                    case R.id.btn_style1:
                        style= PixelModel.ModelStyle.FontStyle1;
                        break;
                    case R.id.btn_style2:
                        style= PixelModel.ModelStyle.FontStyle2;
                        break;
                    case R.id.btn_style3:
                        style= PixelModel.ModelStyle.FontStyle3;
                        break;
                    case R.id.btn_style4:
                        style= PixelModel.ModelStyle.FontStyle4;
                        break;
                }
                ((TextPreviewActivity)getActivity()).changedFontStyle(style);
            }
        }
    }
}
