/*
 * Shows how many referrals a smart club member has made and what they earned, lists the referral
 * entries, and lets the member share a registration invitation. The card number arrives as an
 * intent extra from SmartCardActivity and is read in onCreate before anything else runs; only the
 * invitation text uses it. Loading follows a fixed order: bind views, attach the adapter, then
 * request, with a progress dialog dismissed in both callbacks. The three share actions are public
 * methods taking a View, the signature Android expects for onClick handlers named in a layout.
 */
package com.zallatro.veemart.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.adapters.SCReferListAdapter;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.SCReferResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.ToastUtils;

public class SCReferActivity extends BaseActivity {
    private AppCompatTextView tvNoOfReferrals, tvEarned, tvEmpty;
    private RecyclerView rvData;
    private SCReferListAdapter mAdapter;
    /**
     * Card number passed in under SmartCardActivity.SMART_CARD_NUMBER; it becomes the cn query
     * value of the shared registration link.
     */
    private String mScNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_refer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read before setupData so it is ready before any share action can run; if the extra is
        // absent this stays null.
        mScNumber = getIntent().getStringExtra(SmartCardActivity.SMART_CARD_NUMBER);
        initViews();
        setupData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen; true is returned for every item, handled or not.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    private void setupData() {
        mAdapter = new SCReferListAdapter();
        rvData.setAdapter(mAdapter);
        callScReferralsApi();
    }

    private void callScReferralsApi() {
        ProgressDialogManager.getInstance(this)
                .setProgressMessage("Fetching referral history...").show();
        APIManager.getApiService(this).getSCReferrals()
                .enqueue(new CustomRetrofitCallback(this) {
                    @Override
                    public void success(APIBaseResponseModel model) {
                        ProgressDialogManager.getInstance(SCReferActivity.this).dismiss();
                        // The generic callback model is cast to the referral response type, which
                        // relies on getSCReferrals producing that model.
                        SCReferResponseModel.SCReferData data = ((SCReferResponseModel) model).getData();
                        setSCReferData(data);
                    }

                    @Override
                    public void error(String message) {
                        ProgressDialogManager.getInstance(SCReferActivity.this).dismiss();
                        ToastUtils.makeText(SCReferActivity.this, "Failed to fetch referrals history", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initViews() {
        rvData = findViewById(R.id.rvData);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvNoOfReferrals = findViewById(R.id.tvNoOfReferrals);
        tvEarned = findViewById(R.id.tvEarned);
    }

    void setSCReferData(SCReferResponseModel.SCReferData data) {
        // Appending an empty string converts the referral count and the earned value to text
        // before setText.
        tvNoOfReferrals.setText(data.referrals + "");
        tvEarned.setText(data.earned + "");
        // A non-empty history shows the list and hides the empty message; zero entries do the
        // reverse and leave the adapter untouched.
        if (data.history.size() > 0) {
            rvData.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            mAdapter.setData(data.history);
        } else {
            rvData.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the invitation as a video link, promotional text and a registration link whose cn
     * query parameter carries mScNumber. Java string concatenation writes a null number as the
     * text null.
     */
    private String getSCRegistrationShareText() {
        return "https://www.youtube.com/watch?v=uFirMaJU23g \n\n" +
                "Hello..!!\nAcme Stores introduces the new smart club. Register today itself!\n" +
                "Get more offers on every products purchased.Get 20 bonus points free on registration " +
                "and up to 200 points on referals.You can avail previleges according to puchase of last year" +
                " as the silver, gold, and platinum card holders,which will gain you more discounts and offers accordingly. \n" +
                "Your points can be redeemed within 2 minutes\n\n" +
                "Click the link given below to register new smart club\n\n" +
                "https://loyalty.store.example/registration?" + "cn=" + mScNumber;
    }

    public void actionShareWhatsapp(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Setting the package limits the send to that single messaging app. If it is not
        // installed, startActivity throws ActivityNotFoundException, which the catch below turns
        // into a toast.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getSCRegistrationShareText());
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.makeText(this, "Not found Whatsapp to share", Toast.LENGTH_SHORT).show();
        }
    }

    public void actionShareSms(View view) {
        // No package or chooser is set, so any app that accepts plain-text sends can take the
        // message, not only SMS apps. The catch covers devices that have none.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getSCRegistrationShareText());
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.makeText(this, "Not found any share application", Toast.LENGTH_SHORT).show();
        }
    }

    public void actionShareEmail(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 MIME type narrows handlers to apps that accept email-style content.
        // Only the body text is supplied, with no subject or recipient.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getSCRegistrationShareText());
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.makeText(this, "Not found any email application", Toast.LENGTH_SHORT).show();
        }
    }

}
