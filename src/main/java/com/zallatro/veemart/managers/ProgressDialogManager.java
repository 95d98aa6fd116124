package com.zallatro.veemart.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * One progress dialog at a time. getInstance(screen) names the screen the next call acts on;
 * getInstance(null).dismiss() (or any non-screen context) dismisses whatever shows. A screen
 * dismisses only its own dialog, so a late answer for a screen left behind does not close the
 * dialog of the screen in front.
 */
public class ProgressDialogManager {

    private static final ProgressDialogManager ourInstance = new ProgressDialogManager();

    private Context mContext;
    private ProgressDialog mDialog;
    private Activity mOwner;
    private String mMessage = "Please wait...";

    private ProgressDialogManager() {
    }

    public static ProgressDialogManager getInstance(Context context) {
        ourInstance.mContext = context;
        return ourInstance;
    }

    public ProgressDialogManager setProgressMessage(String message) {
        mMessage = message;
        return this;
    }

    public void show() {
        Activity activity = activityOf(mContext);
        // Only an activity can hold a dialog window.
        if (activity == null || activity.isFinishing()) return;
        if (mDialog != null && mOwner == activity && mDialog.isShowing()) {
            mDialog.setMessage(mMessage);
            return;
        }
        close();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(mMessage);
        mDialog.setCancelable(false);
        mOwner = activity;
        mDialog.show();
    }

    /**
     * Safe when nothing shows.
     */
    public void dismiss() {
        Activity activity = activityOf(mContext);
        if (activity == null || activity == mOwner) close();
    }

    private void close() {
        try {
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        } catch (RuntimeException ignored) {
            // its window is already gone
        }
        mDialog = null;
        mOwner = null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
