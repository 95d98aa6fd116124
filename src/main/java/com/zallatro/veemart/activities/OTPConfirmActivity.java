/*
 * Confirms a phone number by OTP and sets the account password, then signs the user in. The phone
 * number comes from the launching intent, and the screen finishes at once without it. The submit
 * button checks the fields locally, sends phone, OTP and password to confirmOTP, and on success
 * stores the token and customer, syncs the cart and restarts into MainActivity. The resend button
 * stays hidden behind a countdown that starts in onCreate and restarts after each successful
 * resend request.
 */
package com.zallatro.veemart.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.CartManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.request.ConfirmOTPRequestModel;
import com.zallatro.veemart.models.request.ResendOTPRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.AuthResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;

import java.util.Timer;
import java.util.TimerTask;

public class OTPConfirmActivity extends BaseActivity {
    /**
     * Intent extra key for the phone number. The caller must set it to a non-empty value, or
     * onCreate finishes the activity before any views are wired.
     */
    public static final String OTP_PHONE_NUBER = "OTP_PHONE_NUBER";

    private String mPhoneNumber;

    private TextView mActionButton;
    private EditText mOTPField, mPasswordField, mConfirmPasswordField;
    private View mResendOTPButton;
    private TextView mTvResendOtpTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_confirm);

        init();

        // This check needs init to run first, because init fills mPhoneNumber. The return skips
        // view setup and the countdown for an activity that is already finishing.
        if (mPhoneNumber == null || mPhoneNumber.equals("")) {
            finish();
            return;
        }

        initViews();
        setUpViews();
        setListeners();

        setReSendOTPCounter();
    }

    /**
     * Seconds left on the resend countdown. The Timer thread writes it and the UI thread reads it.
     */
    private int timeLeft;

    /**
     * Hides the resend button and shows the timer text, then ticks once a second with no initial
     * delay. timeLeft starts at 31 and drops before the first display, so the first tick shows 30.
     * The tick that reaches 0 cancels the timer and swaps the two views back. Each call creates
     * its own Timer.
     */
    private void setReSendOTPCounter() {
        mResendOTPButton.setVisibility(View.GONE);
        mTvResendOtpTimer.setVisibility(View.VISIBLE);
        timeLeft = 31;
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's background thread. The view changes are posted with
                // runOnUiThread because views may only be touched on the main thread.
                timeLeft--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeLeft > 0) {
                            mTvResendOtpTimer.setText("Please try again after " + timeLeft + " sec ");
                        } else {
                            // The Timer is captured from the enclosing method, so the tick can
                            // stop its own schedule once the count is used up.
                            timer.cancel();
                            mResendOTPButton.setVisibility(View.VISIBLE);
                            mTvResendOtpTimer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void init() {
        mPhoneNumber = getIntent().getStringExtra(OTP_PHONE_NUBER);
    }

    private void initViews() {
        mActionButton = findViewById(R.id.action_button);
        mOTPField = findViewById(R.id.otp);
        mPasswordField = findViewById(R.id.passwordTextField);
        mConfirmPasswordField = findViewById(R.id.confirmPasswordTextField);
        mResendOTPButton = findViewById(R.id.resendOTPButton);
        mTvResendOtpTimer = findViewById(R.id.tvOtpTimer);

    }

    private void setUpViews() {
        if (mPhoneNumber == null || mPhoneNumber.equals("")) {
            mResendOTPButton.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a failed check, validateInputs has already set the field error, and the
                // button stays enabled.
                if (!validateInputs()) return;
                // Disabled so the request cannot be sent twice while it is pending. Both callbacks
                // enable it again.
                mActionButton.setEnabled(false);
                ProgressDialogManager.getInstance(OTPConfirmActivity.this).setProgressMessage("Please wait while we register you...").show();
                // The confirm-password field is not sent. It is only compared locally in
                // validateInputs.
                ConfirmOTPRequestModel request = new ConfirmOTPRequestModel(mPhoneNumber, mOTPField.getText().toString(), mPasswordField.getText().toString());

                APIManager.getApiService(OTPConfirmActivity.this).confirmOTP(request).enqueue(new CustomRetrofitCallback(OTPConfirmActivity.this) {
                    @Override
                    public void success(APIBaseResponseModel result) {
                        ProgressDialogManager.getInstance(null).dismiss();
                        mActionButton.setEnabled(true);
                        ProgressDialogManager.getInstance(null).dismiss();
                        // successfullyLoggedIn casts the result to AuthResponseModel, so this call
                        // relies on confirmOTP answering with that type.
                        successfullyLoggedIn(result);
                    }

                    @Override
                    public void error(String errorMessage) {
                        ProgressDialogManager.getInstance(null).dismiss();
                        mActionButton.setEnabled(true);

                        // The server or network message is shown in a dialog whose OK button only
                        // closes it. The user stays on the screen to retry.
                        new AlertDialog.Builder(OTPConfirmActivity.this)
                                .setTitle("Error")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .create()
                                .show();

                    }
                });
            }
        });

        mResendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callResendOTPRequest();
            }
        });
    }

    /**
     * Casts the result and saves the token and customer before the cart sync and navigation. The
     * clear-task flags empty the back stack, so Back from MainActivity cannot return to this
     * screen.
     */
    private void successfullyLoggedIn(APIBaseResponseModel result) {
        AuthResponseModel response = (AuthResponseModel) result;
        SharedPreferenceManager sm = SharedPreferenceManager.getInstance();
        sm.storePerishableToken(response.getData().getToken(), OTPConfirmActivity.this);
        sm.storeCustomer(response.getData().getCustomer(), OTPConfirmActivity.this);
        CartManager.getInstance(OTPConfirmActivity.this).syncCartWithServer(null, true, OTPConfirmActivity.this);

        Intent intent = new Intent(OTPConfirmActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the checks in order and stops at the first failure, putting the error and focus on that
     * field. For example, with OTP "1234", password "abc" and confirm "abd", the first three
     * checks pass and the mismatch error lands on the confirm field. Values are compared without
     * trimming.
     */
    private boolean validateInputs() {
        if (mOTPField.getText().toString().equals("")) {
            mOTPField.setError("Enter OTP");
            mOTPField.requestFocus();
            return false;
        }

        if (mPasswordField.getText().toString().equals("")) {
            mPasswordField.setError("Enter password");
            mPasswordField.requestFocus();
            return false;
        }

        if (mConfirmPasswordField.getText().toString().equals("")) {
            mConfirmPasswordField.setError("Enter password again");
            mConfirmPasswordField.requestFocus();
            return false;
        }

        if (!mConfirmPasswordField.getText().toString().equals(mPasswordField.getText().toString())) {
            mConfirmPasswordField.setError("Passwords doesn't match");
            mConfirmPasswordField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Asks the server to resend the OTP for the same phone number. Only on success does it restart
     * the countdown, which hides the button again for 30 seconds, and show the server's message.
     */
    private void callResendOTPRequest() {
        ProgressDialogManager.getInstance(this).setProgressMessage("Sending OTP resend request...").show();
        ResendOTPRequestModel requestModel = new ResendOTPRequestModel(mPhoneNumber);
        APIManager.getApiService(this).resendOTP(requestModel).enqueue(new CustomRetrofitCallback(OTPConfirmActivity.this) {
            @Override
            public void success(APIBaseResponseModel result) {
                ProgressDialogManager.getInstance(null).dismiss();
                setReSendOTPCounter();
                new AlertDialog.Builder(OTPConfirmActivity.this)
                        .setTitle("Success")
                        .setMessage(result.getMessage())
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }

            @Override
            public void error(String errorMessage) {
                ProgressDialogManager.getInstance(null).dismiss();
                new AlertDialog.Builder(OTPConfirmActivity.this)
                        .setTitle("Error")
                        .setMessage(errorMessage)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }
        });
    }
}
