package com.zallatro.veemart.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions for taking or picking a profile photo: the camera, and below Android 13 reading
 * storage (from 13 on, picking an image needs no permission).
 */
public class PhotoPermission {

    public static final int REQUEST_CODE = 123;

    /**
     * True when all are granted. Otherwise, if the context is an Activity, asks for the missing
     * ones with request code 123 (the answer arrives in its onRequestPermissionsResult), and
     * returns false.
     */
    public static boolean checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        String[] needed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) return true;
        if (context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }
}
