/*
 * Lets a logged-in user write a feedback message and send it to the server. onResume closes the
 * screen whenever the user is not logged in, so the check repeats each time the screen comes to
 * the front. The send button rejects an empty message and otherwise calls sendToServer.
 * sendToServer shows a progress dialog, enqueues the request and dismisses the dialog in both
 * callbacks. Only success closes the screen, so the typed text stays in place after a failure.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.request.FeedbackRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

public class FeedbackActivity extends BaseActivity {

    private TextView mSendButton;
    private EditText mFeedbackEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        setUpViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so a logout done elsewhere also
        // closes this screen.
        if(!UserManager.getInstance().isLoggedIn(this)) {
            ToastUtils.makeText(this, "You have to login to send a feedback or send an error report", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        mSendButton = findViewById(R.id.orderNoteSaveButton);
        mFeedbackEditText = findViewById(R.id.orderNoteEditText);
    }

    private void setUpViews() {
        mFeedbackEditText.setText(SharedPreferenceManager.getInstance().getOrderNote(this));
    }

    private void setListeners() {
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mFeedbackEditText.getText().toString();

                // Only an exactly empty message is refused; a message of spaces passes.
                if ("".equals(message)) {
                    mFeedbackEditText.setError("Empty message is not allowed");
                    return;
                }

                sendToServer(message);
            }
        });
    }

    private void sendToServer(String message) {
        // Shown before the request is enqueued; each callback dismisses it, so it stays up only
        // while the call is pending.
        ProgressDialogManager.getInstance(this).setProgressMessage("Sending your feedback to server").show();

        FeedbackRequestModel feedback = new FeedbackRequestModel(message);
        APIManager.getApiService(this)
                .submitFeedback(feedback)
                .enqueue(new CustomRetrofitCallback<APIBaseResponseModel>(this) {
                    @Override
                    public void success(APIBaseResponseModel responseModel) {
                        ProgressDialogManager.getInstance(FeedbackActivity.this).dismiss();
                        ToastUtils.makeText(FeedbackActivity.this, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void error(String message) {
                        ProgressDialogManager.getInstance(FeedbackActivity.this).dismiss();
                        ToastUtils.makeText(FeedbackActivity.this, "Failed to submit your feedback",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
