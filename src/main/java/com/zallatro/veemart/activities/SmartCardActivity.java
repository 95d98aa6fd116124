/*
 * Main smart club screen. It shows the member's linked card with points, tier and barcode or, when
 * the server reports no card, a form to link one by card and mobile number followed by an OTP
 * check. setUpViews fetches the card and picks one of the two views; it runs on create, after OTP
 * verification succeeds, on pull-to-refresh and from the remove button. Linking uses two phases on
 * one action button. The first request sends the card and mobile number and reveals the OTP field,
 * and the second sends the OTP with the card number. A countdown started after the first request
 * restores the editable form when it ends. The last fetched card is kept for the redeem, e-gift
 * and refer actions.
 */
package com.zallatro.veemart.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.request.RewardCardRequestModel;
import com.zallatro.veemart.models.request.SCVerifyRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.RewardResponseModel;
import com.zallatro.veemart.utilities.BarcodeUtils;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.DateUtils;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class SmartCardActivity extends BaseActivity {

    private View mSmartCardView , mNoSmartCardView ;
    private EditText mSmartCardNumberEditText, mMobileNumberEditText, mOtpEditText;
    private TextView mSmartCardNumberTextView,  mLastUpdatedTextView;
    private TextView mActionButton, mRegisterSmartClubButton, mPointsTextView;
    private View mRemoveCardButton, mOtpView, layoutCardBottom;
    private AppCompatImageView mBarcodeImageView, mBtnBarcodScan;
    /**
     * Set only in setCardView and null until a fetch returns a card; the redeem, e-gift and refer
     * actions read its number.
     */
    private RewardResponseModel.Reward mRewardCard;
    private AppCompatTextView tvCardType;
    /**
     * Intent extra key under which actionRefer passes the card number to SCReferActivity.
     */
    public static final String SMART_CARD_NUMBER = "SMART_CARD_NUMBER";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    TextView mTvResendOtpTimer;
    /**
     * Seconds left in the resend countdown. The timer thread decrements it and the UI thread reads
     * it inside runOnUiThread.
     */
    int timeLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots, screen recordings and non-secure
        // displays while it shows the card number and barcode.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_smart_card);
        initViews();
        // The first load shows a blocking progress dialog; pull-to-refresh later calls the same
        // method without one.
        setUpViews(true);
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen and closes it with a login prompt when the stored
        // token is empty. The card request started in onCreate is already queued before this first
        // check runs.
        if (SharedPreferenceManager.getInstance().getPerishableToken(this).equalsIgnoreCase("")) {
            ToastUtils.makeText(this, "Login to see and manage your smart card account", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setListeners() {
        mRemoveCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the card state from the server with a progress dialog; getRewardCard is
                // the only request made here.
                setUpViews(true);
            }
        });

        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP area's visibility decides the phase. GONE means the card and mobile
                // number still need sending; any other state means an OTP is awaited.
                if (mOtpView.getVisibility() == View.GONE) {

                    // Clears earlier error markers so that only the field failing in this attempt
                    // shows one.
                    mSmartCardNumberEditText.setError(null);
                    mMobileNumberEditText.setError(null);

                    String smartCardNumber = mSmartCardNumberEditText.getText().toString();
                    // Only an empty field is rejected here; any other text goes to the server as
                    // typed.
                    if (smartCardNumber.equals("")) {
                        mSmartCardNumberEditText.setError("Enter SmartClub number");
                        return;
                    }

                    String mobileNumber = mMobileNumberEditText.getText().toString();
                    if (mobileNumber.equals("")) {
                        mMobileNumberEditText.setError("Enter mobile number");
                        return;
                    }
                    callRewardCardAPI(smartCardNumber, mobileNumber);
                } else {
                    mOtpEditText.setError(null);
                    String otp = mOtpEditText.getText().toString();
                    if (otp.equals("")) {
                        mOtpEditText.setError("Enter OTP");
                        return;
                    }
                    // The verify call reads the card number again from its field, which
                    // setOtpAreaVisible disabled, so the field still holds the submitted value.
                    callRewardCardVerifyAPI(otp);
                }
            }
        });

        mRegisterSmartClubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the registration page in whichever app handles VIEW intents for it;
                    // the catch shows a toast when no such app exists.
                    Uri uri = Uri.parse("http://loyalty.store.example/Registration");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ToastUtils.makeText(SmartCardActivity.this, "Unable to open register page").show();
                }
            }
        });

        mBtnBarcodScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the scanner is not shown now;
                // onRequestPermissionsResult opens it once access is granted.
                if (Utilities.hasCameraPermission(v)) {
                    BarcodeUtils.showBarCodeDialog(v, barcodeResultHandler);
                } else {
                    ActivityCompat.requestPermissions(SmartCardActivity.this, new String[]{Manifest.permission.CAMERA}, Utilities.MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing false skips the progress dialog because the swipe layout's own spinner
                // marks the load; both callbacks in setUpViews stop that spinner.
                setUpViews(false);
            }
        });

    }

    /**
     * Called only after a successful attach request; shows the timer text until the send form is
     * restored.
     */
    private void setReSendOTPCounter() {
        mTvResendOtpTimer.setVisibility(View.VISIBLE);
        // seconds before the form can be used to request a new OTP
        timeLeft = 31;
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once (delay 0), so 31 becomes 30 and "30 sec" shows
                // immediately. One tick follows each second, and the 31st tick, about 30 seconds
                // later, reaches 0 and restores the form.
                timeLeft--;
                // TimerTask runs on a background thread, so view changes are posted to the UI
                // thread.
                SmartCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timeLeft > 0) {
                            mTvResendOtpTimer.setText("Please try again after " + timeLeft + " sec ");
                        } else {
                            // Cancelling stops further ticks; otherwise timeLeft would keep
                            // dropping below zero and the form would be reset every second.
                            timer.cancel();
                            setOtpSendFormVisible();
                            mTvResendOtpTimer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Puts the scanned value into the card number field and moves focus to the mobile number, the
     * next field to fill.
     */
    BarcodeUtils.Listener barcodeResultHandler = new BarcodeUtils.Listener() {
        @Override
        public void successResult(String barcodeValue) {
            mSmartCardNumberEditText.setText(barcodeValue);
            mMobileNumberEditText.requestFocus();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any grant result opens the scanner, whatever the request code; a denial or an empty
        // result array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BarcodeUtils.showBarCodeDialog(mBtnBarcodScan, barcodeResultHandler);
        }
    }

    private void callRewardCardVerifyAPI(String otp) {
        // Carries the typed OTP and the card number from the locked field.
        SCVerifyRequestModel smartCardModel = new SCVerifyRequestModel(otp,
                mSmartCardNumberEditText.getText().toString());
        Call call = APIManager.getApiService(this).verifyRewardCard(smartCardModel);
        ProgressDialogManager.getInstance(this).setProgressMessage("Verifying OTP...").show();
        call.enqueue(new CustomRetrofitCallback(this) {
            @Override
            public void success(APIBaseResponseModel model) {
                ProgressDialogManager.getInstance(SmartCardActivity.this).dismiss();
                // Fetches the card again, which switches to the card view once the server returns
                // a linked card.
                cardVerifiedActions();
            }

            @Override
            public void error(String message) {
                ProgressDialogManager.getInstance(SmartCardActivity.this).dismiss();
                // Shows the server message as given; the OTP area stays open so the user can
                // retry.
                ToastUtils.makeText(SmartCardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void cardVerifiedActions() {
        setUpViews(true);
    }

    /**
     * Fetches the card and shows one of the two views; withProgress controls only the blocking
     * dialog.
     */
    private void setUpViews(final boolean withProgress) {
        if (withProgress) {
            ProgressDialogManager.getInstance(this)
                    .setProgressMessage("Loading reward point details...").show();
        }
        APIManager.getApiService(this).getRewardCard().enqueue(new CustomRetrofitCallback(this) {
            @Override
            public void success(APIBaseResponseModel model) {
                // Stops the pull-to-refresh spinner in every outcome, including loads that were
                // not started by a swipe.
                mSwipeRefreshLayout.setRefreshing(false);
                if (withProgress) {
                    ProgressDialogManager.getInstance(SmartCardActivity.this).dismiss();
                }

                RewardResponseModel.Reward rewardCard = ((RewardResponseModel) model).getData();
                // A missing data object and a record without a card number both count as no linked
                // card.
                if (rewardCard == null || rewardCard.smartCardNumber == null) {
                    setNoCardView();
                } else {
                    setCardView(rewardCard);
                }
            }

            @Override
            public void error(String message) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (withProgress) {
                    ProgressDialogManager.getInstance(SmartCardActivity.this).dismiss();
                }
                ToastUtils.makeText(SmartCardActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setNoCardView() {
        mNoSmartCardView.setVisibility(View.VISIBLE);
        mSmartCardView.setVisibility(View.GONE);
    }

    private void setCardView(RewardResponseModel.Reward rewardCard) {
        // Stored for the action methods below, which build links and extras from its number.
        mRewardCard = rewardCard;
        mNoSmartCardView.setVisibility(View.GONE);
        mSmartCardView.setVisibility(View.VISIBLE);

        mSmartCardNumberTextView.setText(rewardCard.smartCardNumber);
        mPointsTextView.setText(rewardCard.earnPoint);
        mLastUpdatedTextView.setText(DateUtils.getDateTime(rewardCard.date));
        tvCardType.setText(rewardCard.cardType);
        // Picks the card background by tier string. NORMAL also clears the tier label, so only the
        // other tiers show a name. A type matching none of the four cases keeps its label text and
        // the previous background.
        switch (rewardCard.cardType) {
            case "NORMAL":
                layoutCardBottom.setBackgroundResource(R.drawable.ic_card_normal);
                tvCardType.setText("");
                break;
            case "SILVER":
                layoutCardBottom.setBackgroundResource(R.drawable.ic_card_silver);
                break;
            case "GOLD":
                layoutCardBottom.setBackgroundResource(R.drawable.ic_card_gold);
                break;
            case "PLATINUM":
                layoutCardBottom.setBackgroundResource(R.drawable.ic_card_platinum);
                break;
        }
        // Draws the card number as a barcode into the image view.
        BarcodeUtils.displayBarcodeImage(rewardCard.smartCardNumber, mBarcodeImageView);
    }

    private void callRewardCardAPI(String smartCardNumber, String mobileNumber) {
        // The constructor takes the mobile number first, then the card number.
        RewardCardRequestModel smartCardModel = new RewardCardRequestModel(mobileNumber, smartCardNumber);

        ProgressDialogManager.getInstance(this)
                .setProgressMessage("Attaching smart card to your account...").show();
        APIManager.getApiService(this).attachRewardCard(smartCardModel)
                .enqueue(new CustomRetrofitCallback(this) {
                    @Override
                    public void success(APIBaseResponseModel model) {
                        ProgressDialogManager.getInstance(SmartCardActivity.this).dismiss();
                        // The countdown and the OTP area start together, so the inputs stay locked
                        // for about 30 seconds until setOtpSendFormVisible reopens them.
                        setReSendOTPCounter();
                        setOtpAreaVisible();
                    }

                    @Override
                    public void error(String message) {
                        ProgressDialogManager.getInstance(SmartCardActivity.this).dismiss();
                        ToastUtils.makeText(SmartCardActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Locks both inputs so the submitted values cannot change while an OTP is pending, and
     * switches the action button to the verify phase.
     */
    private void setOtpAreaVisible() {
        mSmartCardNumberEditText.setEnabled(false);
        mMobileNumberEditText.setEnabled(false);
        mActionButton.setText("Verify OTP");
        mOtpView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the form to its first phase: inputs editable and OTP area hidden, so the next click
     * sends the card and mobile number again.
     */
    final void setOtpSendFormVisible() {
        mSmartCardNumberEditText.setEnabled(true);
        mMobileNumberEditText.setEnabled(true);
        mActionButton.setText("VERIFY ");
        mOtpView.setVisibility(View.GONE);
    }


    private void initViews() {
        mSmartCardView = findViewById(R.id.smartCardView);
        mNoSmartCardView = findViewById(R.id.noSmartCardView);
        mSmartCardNumberEditText = findViewById(R.id.smartCardNumberEditText);
        mMobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        mOtpEditText = findViewById(R.id.otpEditText);
        mOtpView = findViewById(R.id.otpView);
        mSmartCardNumberTextView = findViewById(R.id.smartCardNumberTextView);
        mActionButton = findViewById(R.id.actionButton);
        mRemoveCardButton = findViewById(R.id.removeCardButton);
        mPointsTextView = findViewById(R.id.pointsTextView);
        mLastUpdatedTextView = findViewById(R.id.lastUpdatedTextView);
        mBarcodeImageView = findViewById(R.id.barcodeImageView);
        mRegisterSmartClubButton = findViewById(R.id.registerSmartClubButton);
        mBtnBarcodScan = findViewById(R.id.btBarcodeScan);
        tvCardType = findViewById(R.id.tvCardType);
        layoutCardBottom = findViewById(R.id.layoutCardBottom);
        mTvResendOtpTimer = findViewById(R.id.tvOtpTimer);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Public action methods taking a View match the form Android uses for onClick handlers named
     * in a layout.
     */
    public void actionHistoryOfTx(View view) {
        startActivity(new Intent(this, SCHistoryActivity.class));
    }

    public void actionRedeem(View view) {
        // Puts the current card number into the cn query value; this needs setCardView to have run
        // so that mRewardCard is set.
        Uri uri = Uri.parse("https://loyalty.store.example/Redeem?" + "cn=" + mRewardCard.smartCardNumber);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void actionCoupons(View view) {
        startActivity(new Intent(this, SCCouponsActivity.class));
    }

    public void actionEgiftCard(View view) {
        // Builds the gift card link the same way, with the card number as cn, and has the same
        // need for mRewardCard to be set.
        Uri uri = Uri.parse("https://egift.store.example/GiftCard?" + "cn=" + mRewardCard.smartCardNumber);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void actionRefer(View view) {
        Intent intent = new Intent(this, SCReferActivity.class);
        // Passes the card number so SCReferActivity can put it into its shared registration link.
        intent.putExtra(SMART_CARD_NUMBER, mRewardCard.smartCardNumber);
        startActivity(intent);
    }
}
