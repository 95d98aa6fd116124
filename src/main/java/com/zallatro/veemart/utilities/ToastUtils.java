package com.zallatro.veemart.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts. Making a new one cancels the previous, so messages do not queue up
 * behind each other; the caller shows the returned toast.
 */
public class ToastUtils {

    private static Toast sLastToast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (sLastToast != null) sLastToast.cancel();
        sLastToast = Toast.makeText(context, text, duration);
        return sLastToast;
    }

    public static Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }
}
