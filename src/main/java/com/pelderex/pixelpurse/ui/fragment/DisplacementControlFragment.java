/*
 * Four arrow image views each pass a shift direction to the hosting activity, which must be a
 * MainDrawingActivity because of the cast. onCreateView inflates the layout, and onActivityCreated
 * then finds the arrows and attaches this fragment as their click listener. Each click records the
 * direction in curDisplacementType before calling the activity's clickDisplacement with it. Clicks
 * never produce NONE; only setCurDisplacementType can set it.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.ui.aitivity.MainDrawingActivity;
import com.pelderex.pixelpurse.ui.widget.ColorFilterImageView;

public class DisplacementControlFragment extends Fragment implements View.OnClickListener {
    public enum DisplacementType {
        UP, DOWN, LEFT, RIGHT,NONE
    }

    /**
     * Null, not NONE, until a click or setCurDisplacementType assigns it.
     */
    private DisplacementType curDisplacementType;

    public DisplacementType getCurDisplacementType() {
        return curDisplacementType;
    }

    public void setCurDisplacementType(DisplacementType curDisplacementType) {
        this.curDisplacementType = curDisplacementType;
    }

    private View rootView;

    private ColorFilterImageView ivdisplacementright;
    private ColorFilterImageView ivdisplacementleft;
    private ColorFilterImageView ivdisplacementdown;
    private ColorFilterImageView ivdisplacementup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes attachToRoot false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_displacement_control, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    private void initView() {
        ivdisplacementright = rootView.findViewById(R.id.iv_displacement_right);
        ivdisplacementleft = rootView.findViewById(R.id.iv_displacement_left);
        ivdisplacementdown = rootView.findViewById(R.id.iv_displacement_down);
        ivdisplacementup = rootView.findViewById(R.id.iv_displacement_up);
    }

    private void initListener() {
        ivdisplacementup.setOnClickListener(this);
        ivdisplacementdown.setOnClickListener(this);
        ivdisplacementleft.setOnClickListener(this);
        ivdisplacementright.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the four arrows falls to default and leaves the state unchanged.
        // Clicking the same arrow twice sends the same direction again; there is no toggle.
        switch (v.getId()) {
            case R.id.iv_displacement_up:
                setDisplacementType(DisplacementType.UP);
                break;
            case R.id.iv_displacement_down:
                setDisplacementType(DisplacementType.DOWN);
                break;
            case R.id.iv_displacement_left:
                setDisplacementType(DisplacementType.LEFT);
                break;
            case R.id.iv_displacement_right:
                setDisplacementType(DisplacementType.RIGHT);
                break;
            default:
                break;
        }
    }
    /**
     * The field is assigned before the activity is notified, so a getCurDisplacementType call made
     * during clickDisplacement already sees the new direction.
     */
    private void setDisplacementType(DisplacementType displacementType) {
        curDisplacementType=displacementType;
        ((MainDrawingActivity)getActivity()).clickDisplacement(displacementType);
    }

}
