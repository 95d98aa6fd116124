/*
 * Asks the server to send an access code to a 10-character phone number, then hands that number to
 * the login screen. The button runs callForgotPasswordAPI, which validates the field first and
 * shows an inline error and a toast if the check fails. Otherwise it enqueues the request behind a
 * progress dialog. Success shows the server's message in a dialog whose OK opens LoginActivity
 * with the number as PHONE_NUMBER. An error shows its message in a dialog and stays on this
 * screen.
 */
package com.zallatro.veemart.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.models.request.ResendAccessKeyRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

public class ForgotPasswordActivity extends BaseActivity{

    private View mActionButton;
    private EditText mPhoneNumberField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        initViews();
        setListeners();
    }

    private void initViews() {
        mActionButton = findViewById(R.id.email_sign_in_button);
        mPhoneNumberField = findViewById(R.id.phone_number);
    }

    private void setListeners(){
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callForgotPasswordAPI();
            }
        });
    }

    /**
     * Returns false and focuses the field at the first failing check; the empty check runs first
     * so a blank field gets its own message.
     */
    private boolean validatePhoneNumber() {
        if (mPhoneNumberField.getText().toString().equals("")) {
            mPhoneNumberField.setError("Enter phone number");
            mPhoneNumberField.requestFocus();
            return false;
        }

        // Only the length is checked, so any 10 characters pass, e.g. 9876543210, while 98765
        // fails.
        if (mPhoneNumberField.getText().length() != 10) {
            mPhoneNumberField.setError("Enter 10 digit phone number");
            mPhoneNumberField.requestFocus();
            return false;
        }

        return true;
    }

    private void callForgotPasswordAPI() {
        if (!validatePhoneNumber()) {
            ToastUtils.makeText(ForgotPasswordActivity.this, "Enter phone number to get OTP in your phone.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown only after validation passes; both callbacks dismiss it before opening their
        // dialog.
        ProgressDialogManager.getInstance(this).setProgressMessage("Requesting access in...").show();

        // Sends the field's text unchanged, the same value that was just validated.
        ResendAccessKeyRequestModel request = new ResendAccessKeyRequestModel(mPhoneNumberField.getText().toString());
        APIManager.getApiService(this)
                .forgotPassword(request)
                .enqueue(new CustomRetrofitCallback<APIBaseResponseModel>(ForgotPasswordActivity.this) {
                    @Override
                    public void success(APIBaseResponseModel responseModel) {
                        ProgressDialogManager.getInstance(null).dismiss();

                        new AlertDialog.Builder(ForgotPasswordActivity.this)
                                .setTitle("Success")
                                .setMessage(responseModel.getMessage())
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                                        // The number is read from the field when OK is clicked,
                                        // not when the request was sent.
                                        intent.putExtra("PHONE_NUMBER", mPhoneNumberField.getText().toString());
                                        // This screen is not finished here, so going back from the
                                        // login screen returns to it.
                                        startActivity(intent);
                                    }
                                }).create().show();
                    }

                    @Override
                    public void error(String message) {
                        ProgressDialogManager.getInstance(null).dismiss();

                        new AlertDialog.Builder(ForgotPasswordActivity.this)
                                .setTitle("Error")
                                .setMessage(message)
                                .setPositiveButton("OK", null)
                                .create()
                                .show();
                    }
                });
    }
}
