/*
 * Signs the user in with a phone number, an access code and a store location picked from a
 * dropdown of shops from ShopManager. The sign-in button validates the fields in order, disables
 * itself, shows a progress dialog and sends an AuthRequestModel through APIManager. On success,
 * the shop whose text matches the location field becomes the selected shop and the response goes
 * to UserManager.processSuccessLogin. On error, the button is enabled again and the message is
 * shown in a dialog. A PHONE_NUMBER extra can prefill the phone field.
 */
package com.zallatro.veemart.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.models.request.AuthRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.models.response.AuthResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.Utilities;

import java.util.List;

import retrofit2.Call;

/**
 * A login screen that offers login via phone number/access code.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    private View mButtonSignIn;
    private EditText mPhoneNumberField;
    private EditText mAccessCodeField;
    private AutoCompleteTextView mLocationTextView;
    private TextView mForgotPasswordLinkTV;
    /**
     * Optional intent extra key; when present, its value prefills the phone field.
     */
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * Shops backing the location dropdown, loaded once when the views are set up.
     */
    private List<Shop> mShopList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        setUpViews();
        setListeners();
    }

    private void initViews() {
        mButtonSignIn = findViewById(R.id.email_sign_in_button);
        mPhoneNumberField = findViewById(R.id.phone_number);
        mAccessCodeField = findViewById(R.id.access_code);
        mLocationTextView = findViewById(R.id.locationTextView);
        mForgotPasswordLinkTV = findViewById(R.id.forgot_password_text_view);
    }

    private void setUpViews() {
        String phoneNumber = getIntent().getStringExtra(PHONE_NUMBER);
        if (phoneNumber != null) {
            mPhoneNumberField.setText(phoneNumber);
        }
        setUpLocationListView();
    }

    private void setUpLocationListView() {
        mShopList = ShopManager.getInstance().getShops(this);
        // ArrayAdapter shows each Shop by its toString, and that text is what success later passes
        // to getShop.
        ArrayAdapter<Shop> adapter = new ArrayAdapter<Shop>(this,
                android.R.layout.simple_dropdown_item_1line, mShopList);
        mLocationTextView.setAdapter(adapter);
        // A null key listener blocks typing, so the field's text comes only from picking a
        // dropdown entry.
        mLocationTextView.setKeyListener(null);

        mLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.hideKeyBoard(LoginActivity.this);
                mLocationTextView.showDropDown();
            }
        });

        mLocationTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                // The keyboard is hidden when focus is gained or lost, and the dropdown opens only
                // on gain.
                Utilities.hideKeyBoard(LoginActivity.this);
                if (gotFocus) {
                    mLocationTextView.showDropDown();
                }
            }
        });
    }

    private void setListeners() {
        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first bad field, sets its error and moves focus to it.
                if (!validateInputs()) return;
                // Disabled so repeated taps cannot send more requests; only the error path enables
                // it again.
                mButtonSignIn.setEnabled(false);
                ProgressDialogManager.getInstance(LoginActivity.this).setProgressMessage("Logging in...").show();
                String phoneNumber = mPhoneNumberField.getText().toString();
                String accessCode = mAccessCodeField.getText().toString();

                AuthRequestModel authRequestModel = new AuthRequestModel(phoneNumber,
                        accessCode);


                // Attaches the phone number and login kind to later crash reports as custom keys.
                FirebaseCrashlytics.getInstance().setCustomKey("mobile", phoneNumber);
                FirebaseCrashlytics.getInstance().setCustomKey("login", "default");

                Call call = APIManager.getApiService(LoginActivity.this).authRequest(authRequestModel);
                // CustomRetrofitCallback sends the outcome of the call either to success or to
                // error below.
                call.enqueue(new CustomRetrofitCallback(LoginActivity.this) {
                    @Override
                    public void success(APIBaseResponseModel body) {
                        ProgressDialogManager.getInstance(null).dismiss();
                        // The shop is looked up from the location text at response time, not at
                        // tap time.
                        Shop shop = ShopManager.getInstance().getShop(LoginActivity.this, mLocationTextView.getText().toString());
                        ShopManager.getInstance().setSelectedShop(shop.getModelId(), LoginActivity.this);

                        // The cast relies on authRequest returning an AuthResponseModel body.
                        successfullyLoggedIn((AuthResponseModel) body);
                    }

                    @Override
                    public void error(String errorMessage) {
                        ProgressDialogManager.getInstance(null).dismiss();
                        mButtonSignIn.setEnabled(true);
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Error")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // The empty handler means OK only closes the dialog.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }
        });

        mForgotPasswordLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void successfullyLoggedIn(AuthResponseModel body) {
        UserManager.getInstance().processSuccessLogin(this, body);
    }


    /**
     * Checks for empty text first, then for a length of exactly 10 characters; for example,
     * "98765" gets the 10-digit error.
     */
    private boolean validatePhoneNumber() {
        if (mPhoneNumberField.getText().toString().equals("")) {
            mPhoneNumberField.setError("Enter phone number");
            mPhoneNumberField.requestFocus();
            return false;
        } else if (mPhoneNumberField.getText().length() != 10) {
            mPhoneNumberField.setError("Enter 10 digit phone number");
            mPhoneNumberField.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateInputs() {
        if (!validatePhoneNumber()) return false;

        if (mAccessCodeField.getText().toString().equals("")) {
            mAccessCodeField.setError("Enter access code");
            mAccessCodeField.requestFocus();
            return false;
        } else if (mLocationTextView.getText().toString().equals("")) {
            mLocationTextView.setError("Choose store location");
            mLocationTextView.requestFocus();
            return false;
        }
        return true;

    }
}
