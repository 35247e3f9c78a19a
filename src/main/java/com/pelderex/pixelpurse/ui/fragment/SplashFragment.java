/*
 * Splash screen that shows one tip per launch, advancing an index kept in preferences. It runs a
 * frame animation while resumed and, on the first launch, preloads data on a background thread.
 * Views are looked up through the activity rather than rootView, so their ids must be in the
 * activity's view hierarchy when initializeData runs.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.utils.PreLoadDataUtil;
import com.pelderex.pixelpurse.utils.PreferencesUtils;

public class SplashFragment extends BaseFragment {

    ImageView mFrameAnimation;

    @Override
    public int setContentView() {
        return R.layout.fragment_splash;
    }

    @Override
    protected void initializeData() {
        super.initializeData();
        mFrameAnimation = getActivity().findViewById(R.id.frame_animation);
        TextView tipTxtView = getActivity().findViewById(R.id.tv_splash_tip);
        // Example: if the stored index is 2 and the array holds 5 tips, tip 3 is shown and 3 is
        // saved. Once 4 has been saved, the next launch computes 5, hides the tip and saves
        // nothing, so the tip stays hidden on every later launch.
        int tipIndex = PreferencesUtils.getInt(getContext(), "TIP_INDEX");
        tipIndex++;
        String[] tips = getResources().getStringArray(R.array.splash_tips);
        if (tipIndex<=tips.length - 1) {
            String tip = tips[tipIndex];
            tipTxtView.setText(tip);
            PreferencesUtils.putInt(getContext(), "TIP_INDEX", tipIndex);
        } else {
            tipTxtView.setVisibility(View.GONE);
        }
        initData();
    }

    public void initData() {
        // The flag is set only after preloading finishes. If the process ends sooner, the next
        // launch runs the preload again.
        boolean isInitData = PreferencesUtils.getBoolean(getContext(), "isInitData");
        if (!isInitData) {
            // Taken now: the fragment may be detached, and getContext null, before the thread ends.
            final Context context = getContext().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new PreLoadDataUtil(context).initData();
                    PreferencesUtils.putBoolean(context, "isInitData", true);
                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is set and started on every onResume, so the animation restarts from its
        // first frame each time.
        mFrameAnimation.setBackgroundResource(R.drawable.frame_animation_list);
        AnimationDrawable animationDrawable = (AnimationDrawable) mFrameAnimation.getBackground();
        animationDrawable.start();
    }


    @Override
    public void onStop() {
        super.onStop();
        mFrameAnimation.clearAnimation();
    }
}
