/*
 * Shows the app's version name once BaseFragment has inflated the tips layout and called
 * initializeData. The version is read from the package manager for the current package. If that
 * lookup fails, the label shows "Version:" followed by an empty string.
 */
package com.pelderex.pixelpurse.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.pelderex.pixelpurse.R;

public class AppTipsFragment extends BaseFragment {

    @Override
    public int setContentView() {
        return R.layout.activity_tips;
    }

    @Override
    protected void initializeData() {
        super.initializeData();
        TextView versionTxtView = rootView.findViewById(R.id.tv_version);
        versionTxtView.setText("Version:"+getVersionName(getContext()));
    }

    /**
     * Looks up the package's own PackageInfo with flags 0 and returns its versionName. Any
     * exception is printed and the empty default is returned.
     */
    public String getVersionName(Context mContext) {
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
