/*
 * Collects a name, email, mobile number and message and posts them as one error report through the
 * API service. actionSubmit checks the fields in order and stops at the first empty one, marking
 * it with an error. Only then does sendToServer show the progress dialog and enqueue the request.
 * Success dismisses the dialog, thanks the user and closes the screen. Failure dismisses the
 * dialog and leaves the form filled in so the user can retry.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.models.request.ErrorReportRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

public class ErrorReportActivity extends BaseActivity {

    private TextInputEditText tvName, tvEmail, tvMobile, tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error_report);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews() {
        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        tvMobile = findViewById(R.id.tvMobile);
        tvMessage = findViewById(R.id.tvMessage);
    }

    private void sendToServer(String name, String email, String mobile, String message) {
        // Shown before the call is enqueued; both callbacks dismiss it, so it stays up only while
        // the request is pending.
        ProgressDialogManager.getInstance(this).setProgressMessage("Sending your error report to server").show();

        ErrorReportRequestModel requestModel = new ErrorReportRequestModel(
                name,
                email,
                message,
                mobile
        );
        APIManager.getApiService(this)
                .submitErrorReport(requestModel)
                .enqueue(new CustomRetrofitCallback<APIBaseResponseModel>(this) {
            @Override
            public void success(APIBaseResponseModel responseModel) {
                ProgressDialogManager.getInstance(ErrorReportActivity.this).dismiss();
                ToastUtils.makeText(ErrorReportActivity.this,
                        "Thank you for your report, We will work on this as soon as possible",
                        Toast.LENGTH_LONG).show();
                // The screen closes only on success, so a failed send keeps everything the user
                // typed.
                finish();
            }

            @Override
            public void error(String message) {
                ProgressDialogManager.getInstance(ErrorReportActivity.this).dismiss();
                ToastUtils.makeText(ErrorReportActivity.this, "Failed to submit your error report",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void actionSubmit(View view) {
        String name = tvName.getText().toString();
        // These are exact empty-string checks, so a field of only spaces passes and is sent as it
        // is.
        if ("".equals(name)) {
            tvName.setError("Empty name is not allowed");
            return;
        }

        String email = tvEmail.getText().toString();
        if ("".equals(email)) {
            tvEmail.setError("Empty email is not allowed");
            return;
        }

        String mobile = tvMobile.getText().toString();
        if ("".equals(mobile)) {
            tvMobile.setError("Empty mobile is not allowed");
            return;
        }

        String message = tvMessage.getText().toString();
        if ("".equals(message)) {
            tvMessage.setError("Empty message is not allowed");
            return;
        }

        // Reached only when all four fields are non-empty.
        sendToServer(name, email, mobile, message);
    }
}
