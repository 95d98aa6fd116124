/*
 * Collects sign-up details, sends them to the sign-up API, and on success opens OTPConfirmActivity
 * with the entered phone number. Gender and shop location are picked from read-only dropdowns, and
 * the location text is also used to look up and store the selected shop before the request goes
 * out. A separate confirm link skips sign-up and opens OTP confirmation after checking only the
 * phone number. Validation stops at the first empty or wrong field, marks it with an error and
 * moves focus there.
 */
package com.zallatro.veemart.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.APIManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.models.request.SignUpRequestModel;
import com.zallatro.veemart.models.response.APIBaseResponseModel;
import com.zallatro.veemart.utilities.CustomRetrofitCallback;
import com.zallatro.veemart.utilities.Utilities;

import java.util.List;

public class RegisterActivity extends BaseActivity {

    private static final String PASSWORD_PREFIX = "";
    private View mButtonSignUp;
    private EditText mNameField;
    private EditText mPhoneNumberField;
    private AppCompatAutoCompleteTextView mGenderTextView;
    private EditText mPostTextView;
    private EditText mEmailTextView;
    private AppCompatAutoCompleteTextView mLocationField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        setUpViews();
        setListeners();
    }

    private void initViews() {
        mButtonSignUp = findViewById(R.id.sign_up_button);
        mNameField = findViewById(R.id.name_et);
        mPhoneNumberField = findViewById(R.id.phone_number);
        mGenderTextView = findViewById(R.id.genderTextView);
        mPostTextView = findViewById(R.id.postTextView);
        mEmailTextView = findViewById(R.id.emailTextView);
        mLocationField = findViewById(R.id.locationTextView);
    }

    private void setUpViews() {
        setUpGenderListView();
        setUpLocationListView();
    }

    private void setUpGenderListView() {
        // The chosen label itself is sent as the gender in the sign-up request.
        String[] genders = new String[]{"Male", "Female"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, genders);

        mGenderTextView.setAdapter(adapter);
        // With no key listener the field cannot be typed into, so its text only comes from a
        // dropdown choice; it still takes clicks and focus.
        mGenderTextView.setKeyListener(null);
        mGenderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.hideKeyBoard(RegisterActivity.this);
                mGenderTextView.showDropDown();
            }
        });
        // The focus listener opens the list when focus arrives without a tap, and hides any
        // keyboard left open by the previous field.
        mGenderTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utilities.hideKeyBoard(RegisterActivity.this);
                if (hasFocus)
                    mGenderTextView.showDropDown();
            }
        });
    }

    private void setUpLocationListView() {
        List<Shop> shops = ShopManager.getInstance().getShops(this);
        // ArrayAdapter shows each Shop by its toString text, and that same text is what the
        // sign-up handler later matches back to a Shop.
        ArrayAdapter<Shop> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, shops);
        mLocationField.setAdapter(adapter);
        mLocationField.setKeyListener(null);
        mLocationField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.hideKeyBoard(RegisterActivity.this);
                mLocationField.showDropDown();
            }
        });
        mLocationField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utilities.hideKeyBoard(RegisterActivity.this);
                if (hasFocus)
                    mLocationField.showDropDown();
            }
        });
    }

    private void setListeners() {
        findViewById(R.id.confirmTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is checked on this path; the other fields may be empty.
                if (!validateMobileInputs())
                    return;
                Intent intent = new Intent(RegisterActivity.this, OTPConfirmActivity.class);
                // The extra key is spelled as it stands here, so OTPConfirmActivity has to read
                // exactly this key; the sign-up path uses the same one.
                intent.putExtra("OTP_PHONE_NUBER", mPhoneNumberField.getText().toString());
                startActivity(intent);
            }
        });
        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signup button click
                if (!validateInputs())
                    return;

                // Disabling the button stops a second submit while the request is pending; both
                // callbacks enable it again.
                mButtonSignUp.setEnabled(false);
                ProgressDialogManager.getInstance(RegisterActivity.this).setProgressMessage("Please wait while we register you...").show();

                // If the text matches no shop the lookup gives null, and the previously selected
                // shop is kept.
                Shop selectedShop = ShopManager.getInstance().getShop(RegisterActivity.this, mLocationField.getText().toString());
                if (selectedShop != null)
                    ShopManager.getInstance().setSelectedShop(selectedShop.getModelId(), RegisterActivity.this);

                SignUpRequestModel signUpRequestModel = new SignUpRequestModel(mNameField.getText().toString(),
                        mPhoneNumberField.getText().toString(),
                        mGenderTextView.getText().toString(),
                        mPostTextView.getText().toString(),
                        mEmailTextView.getText().toString(),
                        mLocationField.getText().toString());

                APIManager.getApiService(RegisterActivity.this).signUp(signUpRequestModel).enqueue(new CustomRetrofitCallback(RegisterActivity.this) {
                    @Override
                    public void success(APIBaseResponseModel responseModel) {
                        ProgressDialogManager.getInstance(null).dismiss();
                        mButtonSignUp.setEnabled(true);
                        ProgressDialogManager.getInstance(null).dismiss();
                        // The phone number is read from the field again when the response arrives,
                        // not captured when the request was sent.
                        Intent intent = new Intent(RegisterActivity.this, OTPConfirmActivity.class);
                        intent.putExtra("OTP_PHONE_NUBER", mPhoneNumberField.getText().toString());
                        startActivity(intent);
                        // The sign-up screen is closed so that going back from OTP confirmation
                        // does not return to it.
                        finish();
                    }

                    @Override
                    public void error(String errorMessage) {
                        ProgressDialogManager.getInstance(null).dismiss();
                        mButtonSignUp.setEnabled(true);
                        // OK only closes the dialog; the form keeps its values and the re-enabled
                        // button allows a retry.
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle("Error")
                                .setMessage(errorMessage)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Two checks in order: an empty field gets "Enter phone number"; otherwise anything other than
     * exactly 10 characters, such as "98765", gets the 10-digit error.
     */
    private boolean validateMobileInputs() {
        if (mPhoneNumberField.getText().toString().equals("")) {
            mPhoneNumberField.setError("Enter phone number");
            mPhoneNumberField.requestFocus();
            return false;
        }

        if (mPhoneNumberField.getText().length() != 10) {
            mPhoneNumberField.setError("Enter 10 digit phone number");
            mPhoneNumberField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Fields are checked top to bottom: name, phone, gender, postal code, email, location. Only
     * the first failure is marked, so the user fixes one field per attempt.
     */
    private boolean validateInputs() {
        if (mNameField.getText().toString().equals("")) {
            mNameField.setError("Enter your name");
            mNameField.requestFocus();
            return false;
        }

        if (!validateMobileInputs())
            return false;

        if (mGenderTextView.getText().toString().equals("")) {
            mGenderTextView.setError("Choose gender");
            mGenderTextView.requestFocus();
            return false;
        }

        if (mPostTextView.getText().toString().equals("")) {
            mPostTextView.setError("Enter postal code");
            mPostTextView.requestFocus();
            return false;
        }

        if (mEmailTextView.getText().toString().equals("")) {
            mEmailTextView.setError("Enter mail id");
            mEmailTextView.requestFocus();
            return false;
        }

        if (mLocationField.getText().toString().equals("")) {
            mLocationField.setError("Choose shop location");
            mLocationField.requestFocus();
            return false;
        }
        return true;
    }
}
