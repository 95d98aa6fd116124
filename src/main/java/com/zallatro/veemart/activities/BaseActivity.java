/*
 * Tracks whether an activity is visible, setting the public mShowing flag on onStart and clearing
 * it on onStop.
 */
package com.zallatro.veemart.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public Boolean mShowing = true;

    @Override
    protected void onStart() {
        super.onStart();
        mShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mShowing = false;
    }

}
