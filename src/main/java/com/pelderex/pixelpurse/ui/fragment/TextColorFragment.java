/*
 * Text color picker. onActivityCreated gives ColorPlateSelectedView eight swatch drawables,
 * selects a starting position and forwards each picked color to the hosting TextPreviewActivity.
 * setSelectIndex works before or after the view exists. Before, it only stores the index for
 * onActivityCreated to apply; after, it also moves the selection at once.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.ui.aitivity.TextPreviewActivity;
import com.pelderex.pixelpurse.ui.widget.ColorPlateSelectedView;

public class TextColorFragment extends Fragment {
    private View mRootView;
    private ColorPlateSelectedView mDrawingBoardColorSelectView;
    /**
     * -1 means no index has been requested yet.
     */
    private int selectIndex=-1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_text_color, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDrawingBoardColorSelectView = mRootView.findViewById(R.id.select_color);
        // The order of this array defines the positions that selectIndex refers to.
        mDrawingBoardColorSelectView.setColorResIds(new int[]{
                R.drawable.bg_color_black, R.drawable.bg_color_blue,
                R.drawable.bg_color_green, R.drawable.bg_color_red,
                R.drawable.bg_color_light_blue, R.drawable.bg_color_yellow,
                R.drawable.bg_color_pink, R.drawable.bg_color_white
        });
        // Only indexes above zero are restored, so -1 and 0 both select the first swatch. Example:
        // calling setSelectIndex(3) before creation selects the fourth entry, bg_color_red.
        if (selectIndex>0){
            mDrawingBoardColorSelectView.setmDrawColorPosition(selectIndex);
        }else{
            mDrawingBoardColorSelectView.setmDrawColorPosition(0);
        }
        mDrawingBoardColorSelectView.setSelectedColorBgRes(R.drawable.bg_color_selected);
        mDrawingBoardColorSelectView.setOnColorSelectedListener(new ColorPlateSelectedView.onColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                ((TextPreviewActivity)getActivity()).onColorSelected(color);
            }
        });
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        if (mDrawingBoardColorSelectView!=null)
            mDrawingBoardColorSelectView.setmDrawColorPosition(selectIndex);
    }
}
