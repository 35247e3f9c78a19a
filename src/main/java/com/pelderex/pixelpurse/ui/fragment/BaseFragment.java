/*
 * Base for fragments that supply a layout id: onCreateView inflates that layout into rootView, and
 * onActivityCreated later calls initializeData, so subclasses can look up views through rootView
 * there. A layout id of zero or less falls back to Fragment's own onCreateView and leaves rootView
 * null.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setContentView is called twice here, so it must return the same id each time. The layout
        // is inflated with a null parent, so the view is not attached here.
        return setContentView()<=0?super.onCreateView(inflater, container, savedInstanceState):(rootView=inflater.inflate(setContentView(), null));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initializeData();
    }

    public abstract int setContentView();

    protected void initializeData() {
    }
}
