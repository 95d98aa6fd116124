/*
 * Logged-out start screen: each of its two buttons starts one other screen over this one without
 * finishing it, and the intents carry no data.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallatro.veemart.R;

/**
 * The logged-out entry: leads to login or to registration. It stays below them, so back returns
 * here.
 */
public class LandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        findViewById(R.id.landingLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LandingActivity.this is needed here because a bare this would be the anonymous
                // listener, which is not a Context.
                startActivity(new Intent(LandingActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.landingRegisterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandingActivity.this, RegisterActivity.class));
            }
        });
    }
}
