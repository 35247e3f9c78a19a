/*
 * Five image views act as a single-choice stamp picker, and tapping the selected stamp again
 * clears it. onActivityCreated finds the views and attaches this fragment as their click listener.
 * Each click runs setStampSelected, which toggles the tapped view, deselects the others and maps
 * the view id to a StampType. That type is stored in curStampType and then passed to the hosting
 * MainDrawingActivity's clickStamp. setStampTypeNone and reset only clear the views' selected
 * state; neither changes curStampType or notifies the activity.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.ui.aitivity.MainDrawingActivity;

public class StampFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StampFragment.class.getSimpleName();
    public enum StampType {
        SQUARE, TRIANGLE, PENTAGON, HEART_SHAPED, FLORIATED,NONE
    }

    /**
     * Stays in step with the views only through clicks. setCurStampType changes it without
     * touching which view is selected.
     */
    private StampType curStampType=StampType.NONE;

    public StampType getCurStampType() {
        return curStampType;
    }

    public void setCurStampType(StampType curStampType) {
        this.curStampType = curStampType;
    }

    public void setStampTypeNone(){
        if (imageViews!=null){
            for (ImageView imageView : imageViews) {
                imageView.setSelected(false);
            }
        }
    }
    private View rootView;
    private ImageView ivstamp1;
    private ImageView ivstamp2;
    private ImageView ivstamp3;
    private ImageView ivstamp4;
    private ImageView ivstamp5;
    /**
     * Ordered stamp1 to stamp5. It is null until initView runs, which is why the clearing methods
     * check it.
     */
    ImageView[] imageViews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stamp, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        ivstamp5 = rootView.findViewById(R.id.iv_stamp5);
        ivstamp4 = rootView.findViewById(R.id.iv_stamp4);
        ivstamp3 = rootView.findViewById(R.id.iv_stamp3);
        ivstamp2 = rootView.findViewById(R.id.iv_stamp2);
        ivstamp1 = rootView.findViewById(R.id.iv_stamp1);
        imageViews=new ImageView[]{
                ivstamp1,ivstamp2,ivstamp3,ivstamp4,ivstamp5
        };
    }

    private void initListener() {
        ivstamp1.setOnClickListener(this);
        ivstamp2.setOnClickListener(this);
        ivstamp3.setOnClickListener(this);
        ivstamp4.setOnClickListener(this);
        ivstamp5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_stamp1:
                setStampSelected(ivstamp1);
                break;
            case R.id.iv_stamp2:
                setStampSelected(ivstamp2);
                break;
            case R.id.iv_stamp3:
                setStampSelected(ivstamp3);
                break;
            case R.id.iv_stamp4:
                setStampSelected(ivstamp4);
                break;
            case R.id.iv_stamp5:
                setStampSelected(ivstamp5);
                break;
            default:
                break;
        }
    }

    /**
     * Example: with stamp2 selected, tapping stamp4 deselects stamp2, selects stamp4 and reports
     * HEART_SHAPED. Tapping stamp4 again deselects it and reports NONE. Each click makes exactly
     * one clickStamp call, because only the tapped view matches.
     */
    private void setStampSelected(ImageView ivStamp) {
        for (ImageView imageView : imageViews) {
            if (imageView==ivStamp){
                boolean selected = imageView.isSelected();
                imageView.setSelected(!selected);
                if (imageView.isSelected()){
                    setStampType(getStampTypeByView(imageView));
                }else{
                    setStampType(StampType.NONE);
                }
            }else{
                imageView.setSelected(false);
            }
        }
    }

    public void reset() {
        if(imageViews!=null){
            for(ImageView imageView:imageViews){
                imageView.setSelected(false);
            }
        }
    }
    /**
     * Returns null for any id outside the five. setStampSelected passes only views from the array,
     * so it always gets a real type.
     */
    private StampType getStampTypeByView(ImageView imageView) {
        StampType type=null;
        switch (imageView.getId()){
            case R.id.iv_stamp1:
                type=StampType.SQUARE;
                break;
            case R.id.iv_stamp2:
                type=StampType.TRIANGLE;
                break;
            case R.id.iv_stamp3:
                type=StampType.PENTAGON;
                break;
            case R.id.iv_stamp4:
                type=StampType.HEART_SHAPED;
                break;
            case R.id.iv_stamp5:
                type=StampType.FLORIATED;
                break;
        }
        return type;
    }

    /**
     * The field is stored before the activity is notified, so the activity can read the new type
     * through getCurStampType.
     */
    private void setStampType(StampType stampType) {
        curStampType=stampType;
        ((MainDrawingActivity)getActivity()).clickStamp(stampType);
    }

}
