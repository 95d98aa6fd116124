/*
 * Shows a lucky-draw gift hidden under a scratch card and lets the user claim it. onCreate binds
 * the views, requests the gift from the API and attaches the scratch listener. The gift arrives
 * asynchronously into mGift, and both setupOfferView and actionScratchComplete read it to choose
 * between the gift state and the no-gift state. A failed fetch closes the screen, while a failed
 * claim leaves it open so the user can press claim again. A progress dialog is shown before each
 * request and dismissed in both callbacks.
 */
package com.zallatro.veemart.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.models.request.ClaimGiftRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.LuckyGiftResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

import in.codeshuffle.scratchcardlayout.listener.ScratchListener;
import in.codeshuffle.scratchcardlayout.ui.ScratchCardLayout;

public class LuckyDrawDetailActivity extends BaseActivity {

    /**
     * Holds the fetched gift and stays null until the fetch succeeds. Both setupOfferView and
     * actionScratchComplete treat a null gift, or one with id 0, as no gift.
     */
    LuckyGiftResponseModel.LuckyGift mGift = null;

    private View layoutGift;
    private View layoutNoGift;
    private View btClaimNow;
    private AppCompatTextView tvGiftDetails;
    private AppCompatTextView tvGiftName;
    private AppCompatTextView btNotNow;
    private AppCompatTextView tvGiftTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw_detail);

        // initViews must run first because the async callback started by setupData writes to the
        // bound views.
        initViews();
        setupData();
        setListeners();
    }

    private void setupData() {
        ProgressDialogManager.getInstance(this).setProgressMessage("Fetching gift details...").show();

        APIManager.getApiService(this).getLuckyGift().enqueue(new CustomRetrofitCallback(this) {
            @Override
            public void success(APIBaseResponseModel model) {
                ProgressDialogManager.getInstance(LuckyDrawDetailActivity.this).dismiss();

                // The cast assumes the callback receives a LuckyGiftResponseModel for this
                // request.
                LuckyGiftResponseModel giftResponse = (LuckyGiftResponseModel) model;
                mGift = giftResponse.getData();

                setupOfferView();
            }

            @Override
            public void error(String error) {
                ProgressDialogManager.getInstance(LuckyDrawDetailActivity.this).dismiss();
                ToastUtils.makeText(LuckyDrawDetailActivity.this, "Failed to fetch gift details", Toast.LENGTH_SHORT).show();
                // With no gift data, the screen is closed rather than left empty.
                finish();
            }
        });
    }

    private void setupOfferView() {
        // For example, a response whose gift has id 0 shows layoutNoGift and hides layoutGift,
        // exactly as a missing gift does.
        if (mGift == null || mGift.id == 0) {
            layoutNoGift.setVisibility(View.VISIBLE);
            layoutGift.setVisibility(View.GONE);

        } else {
            layoutNoGift.setVisibility(View.GONE);
            layoutGift.setVisibility(View.VISIBLE);

            tvGiftDetails.setText(mGift.description);
            tvGiftName.setText(mGift.name);
            tvGiftTerms.setText(mGift.footer);

        }
    }

    private void initViews() {
        layoutGift = findViewById(R.id.layoutGift);
        layoutNoGift = findViewById(R.id.layoutNoGift);
        btClaimNow = findViewById(R.id.btClaimNow);
        btNotNow = findViewById(R.id.btNotNow);
        tvGiftDetails = findViewById(R.id.tvGiftDetails);
        tvGiftName = findViewById(R.id.tvGiftName);
        tvGiftTerms = findViewById(R.id.tvGiftTerms);
    }

    private void setListeners() {
        ScratchCardLayout layout = findViewById(R.id.viewScratch);
        // Only the complete event is acted on; the started and progress callbacks are left empty.
        layout.setScratchListener(new ScratchListener() {
            @Override
            public void onScratchStarted() {

            }

            @Override
            public void onScratchProgress(@NonNull ScratchCardLayout scratchCardLayout, int atLeastScratchedPercent) {

            }

            @Override
            public void onScratchComplete() {
                LuckyDrawDetailActivity.this.actionScratchComplete(layout);
            }
        });
    }

    public void actionNotNow(View view) {
        finish();
    }

    /**
     * Sends a claim for mGift's id. Success shows a toast and closes the screen; failure only
     * shows a toast, so the button can be pressed again. The view argument is not read.
     */
    public void actionClaim(View view) {
        ProgressDialogManager.getInstance(this).setProgressMessage("Claiming gift...").show();
        ClaimGiftRequestModel requestModel = new ClaimGiftRequestModel(mGift.id, true);
        APIManager.getApiService(this).claimLuckyGift(requestModel).enqueue(new CustomRetrofitCallback(this) {
            @Override
            public void success(APIBaseResponseModel model) {
                ProgressDialogManager.getInstance(LuckyDrawDetailActivity.this).dismiss();
                ToastUtils.makeText(LuckyDrawDetailActivity.this, "Claimed gift successfully", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void error(String error) {
                ProgressDialogManager.getInstance(LuckyDrawDetailActivity.this).dismiss();
                ToastUtils.makeText(LuckyDrawDetailActivity.this, "Failed to claim gift, please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs once the card is fully scratched. For a real gift it reveals the claim button;
     * otherwise it hides that button and relabels btNotNow with the no-win message. The view
     * argument is not read.
     */
    public void actionScratchComplete(View view) {
        if(this.mGift==null || this.mGift.id==0){
            btClaimNow.setVisibility(View.GONE);
            btNotNow.setText("Better Luck Next Day");
        }
        else
            btClaimNow.setVisibility(View.VISIBLE);
    }

}
