/*
 * Keeps a single app-wide progress dialog in static state and pairs it with a 30-second watchdog
 * thread. Showing the dialog restarts the watchdog and replaces any dialog already shown; when the
 * watchdog wakes and finds a dialog still showing, it posts a DialogTimeOut event on the default
 * EventBus for subscribers to handle.
 */
package com.pelderex.pixelpurse.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.tortenia.comwirelite2.ProtocolEvent;
import com.pelderex.pixelpurse.ui.widget.CustomProgressDialog;

import org.greenrobot.eventbus.EventBus;

public class ProgressUtil {

    private static CustomProgressDialog progressDialog;
    private static long currentStartTime;
    private static final long timeoutTime = 30000;
    static Thread timeoutThread;

    private static void initTimeoutTHread(){
        // Interrupting the previous watchdog wakes its sleep with InterruptedException, which is
        // caught and logged, so only the newest timer can post.
        if(timeoutThread != null){
            timeoutThread.interrupt();
        }
        timeoutThread = new Thread(){
            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutTime);
                    // Dismissing does not stop the timer. It posts only if a dialog is still
                    // showing when it wakes.
                    // Read once, since the UI thread may dismiss and clear it meanwhile.
                    CustomProgressDialog dialog = progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        EventBus.getDefault().post(new ProtocolEvent.DialogTimeOut());
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        timeoutThread.start();
    }

    public static void showProgressDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {

        initTimeoutTHread();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Cancelable by back press but not by an outside touch; the caller's listener runs on
        // cancel.
        progressDialog = new CustomProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // After a user cancel the reference stays set but isShowing is false, so this does nothing
        // and isDialogShow reports false.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static boolean isDialogShow(){
        if(progressDialog != null && progressDialog.isShowing()){
            return true;
        }else {
            return false;
        }
    }
}
