/*
 * Form for creating a delivery address or editing an existing one, chosen by the
 * SELECTED_ADDRESS_ID extra: zero means create, any other id loads that address from
 * AddressManager and prefills the fields. The map button opens LocationPickerActivity with request
 * code 100, and onActivityResult stores the picked point in mSelectedLocation. On save,
 * validateInput checks the fields, the form is copied into a new Address, a progress dialog is
 * shown, and addAddress or editAddress is called; its listener dismisses the dialog and then
 * either finishes or shows the error in an alert.
 */
package com.zallatro.veemart.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.managers.ProgressDialogManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.models.db.Address;
import com.zallatro.veemart.utilities.ToastUtils;

public class AddressNewActivity extends BaseActivity {

    private EditText mNameTextView;
    private EditText mMobileTextView;
    private EditText mAddress1TextView;
    private EditText mAddress2TextView;
    private EditText mDistrictTextView;
    private EditText mPinCodeTextView;
    private EditText mCityTextView;
    private TextView mAddressSaveButton;

    private RadioButton mHomeRadio;
    private RadioButton mWorkRadio;

    private View mHomeRadioLayout;
    private View mWorkRadioLayout;

    private CardView btGoogleMap;

    /**
     * Non-null only when the id from the intent matched a stored address; it picks the progress
     * text and the map's starting point.
     */
    private Address mAddress = null;
    /**
     * Zero means create mode; any other value is the id of the address being edited.
     */
    private int editingAddressId = 0;
    /**
     * Filled from the stored address when editing, or from the map picker result; saving is
     * refused while it is null.
     */
    private LatLng mSelectedLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init must run first because setUpViews reads editingAddressId to decide whether to
        // prefill the form.
        init();
        initViews();
        setUpViews();
        setListeners();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the form closes as soon as the stored token is empty.
        if(SharedPreferenceManager.getInstance().getPerishableToken(this).equalsIgnoreCase("")) {
            ToastUtils.makeText(this, "Login to add new address", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void init() {
        // A missing extra gives 0, which puts the screen in create mode.
        editingAddressId = getIntent().getIntExtra("SELECTED_ADDRESS_ID", 0);
    }

    private void initViews() {
        mNameTextView       = findViewById(R.id.nameTextView);
        mMobileTextView     = findViewById(R.id.mobileTextView);
        mAddress1TextView   = findViewById(R.id.address1TextView);
        mAddress2TextView   = findViewById(R.id.address2TextView);
        mCityTextView       = findViewById(R.id.cityTextView);
        mDistrictTextView   = findViewById(R.id.districtTextView);
        mPinCodeTextView    = findViewById(R.id.pincodeTextView);
        mAddressSaveButton  = findViewById(R.id.addressSaveButton);

        mHomeRadio          = findViewById(R.id.homeRadio);
        mWorkRadio          = findViewById(R.id.workRadio);

        mHomeRadioLayout    = findViewById(R.id.homeRadioLayout);
        mWorkRadioLayout    = findViewById(R.id.workRadioLayout);

        btGoogleMap         = findViewById(R.id.btGoogleMap);

    }

    private void setUpViews() {
        if(editingAddressId != 0){
            Address address = AddressManager.getInstance().getAddressWithId(editingAddressId);
            // When the id matches no stored address the form stays empty and mAddress stays null,
            // but editingAddressId is still non-zero, so saving takes the edit branch.
            if(address != null) {
                mAddress = address;

                mSelectedLocation = new LatLng(mAddress.latitude, mAddress.longitude);

                mNameTextView.setText(address.getName());
                mMobileTextView.setText(address.getMobile());
                mAddress1TextView.setText(address.getAddressLine1());
                mAddress2TextView.setText(address.getAddressLine2());
                // The city field is filled from the landmark value, and the save handler writes it
                // back to landmark.
                mCityTextView.setText(address.getLandmark());
                mDistrictTextView.setText(address.getDistrict());
                mPinCodeTextView.setText(address.getPincode());

                mAddressSaveButton.setText("UPDATE");

                // Any type other than exactly "Home" checks the Work radio.
                if(address.getType().equals("Home")) {
                    mHomeRadio.setChecked(true);
                }
                else {
                    mWorkRadio.setChecked(true);
                }
            }
        }
    }

    private void setListeners() {
        btGoogleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoogleMapForAddress();
            }
        });

        mHomeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAddressType keeps the two radios exclusive by unchecking the other one.
                setAddressType(true);
            }
        });

        mWorkRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddressType(false);
            }
        });

        mHomeRadioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding row forwards to the radio with performClick, so the same
                // listener and exclusivity logic run.
                mHomeRadio.performClick();
            }
        });

        mWorkRadioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWorkRadio.performClick();
            }
        });

        mAddressSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput stops at the first failing field, marks it and returns false, so
                // nothing is sent.
                if(!validateInput()) return;
                final Address address = new Address();
                address.setName(mNameTextView.getText().toString());
                address.setMobile(mMobileTextView.getText().toString());
                address.setAddressLine1(mAddress1TextView.getText().toString());
                address.setAddressLine2(mAddress2TextView.getText().toString());
                address.setPincode(mPinCodeTextView.getText().toString());
                address.setLandmark(mCityTextView.getText().toString());
                address.setDistrict(mDistrictTextView.getText().toString());

                // validateInput already refused a null location, so the coordinates are always
                // copied on this path.
                if(mSelectedLocation != null) {
                    address.setLatitude(mSelectedLocation.latitude);
                    address.setLongitude(mSelectedLocation.longitude);
                }

                address.setType(getAddressType());
                // The stored type follows the Home radio: checked gives "Home", otherwise "Work".
                if(mHomeRadio.isChecked()) address.setType("Home");
                else address.setType("Work");
                address.setDistrict(mDistrictTextView.getText().toString());

                // The message depends on mAddress, while the branch below depends on
                // editingAddressId.
                String progressMessage = (mAddress == null) ? "Saving your new address, Please wait" : "Updating you address, Please wait";
                ProgressDialogManager.getInstance(AddressNewActivity.this).setProgressMessage(progressMessage).show();

                // Zero means create; any other id sends an edit for that id.
                if(editingAddressId == 0){
                    AddressManager.getInstance().addAddress(address, new AddressManager.AddressCRUDListener() {
                        @Override
                        public void addressCRUDSuccess() {
                            // The dialog is dismissed before finishing so it does not stay
                            // attached to a closing activity.
                            ProgressDialogManager.getInstance(AddressNewActivity.this).dismiss();
                            finish();
                        }

                        @Override
                        public void addressCRUDFailed(String message) {
                            ProgressDialogManager.getInstance(AddressNewActivity.this).dismiss();
                            // Shows the manager's failure message; the OK button only closes the
                            // alert, leaving the form filled so the user can retry.
                            new AlertDialog.Builder(AddressNewActivity.this)
                                    .setTitle("Error")
                                    .setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }, AddressNewActivity.this);
                } else {
                    // The model id tells AddressManager which stored record to update.
                    address.setModelId(editingAddressId);
                    AddressManager.getInstance().editAddress(address, new AddressManager.AddressCRUDListener() {
                        @Override
                        public void addressCRUDSuccess() {
                            ProgressDialogManager.getInstance(AddressNewActivity.this).dismiss();
                            finish();
                        }

                        @Override
                        public void addressCRUDFailed(String message) {
                            ProgressDialogManager.getInstance(AddressNewActivity.this).dismiss();
                            new AlertDialog.Builder(AddressNewActivity.this)
                                    .setTitle("Error")
                                    .setMessage(message)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }, AddressNewActivity.this);
                }

            }
        });
    }

    private void openGoogleMapForAddress() {
        Intent intent = new Intent(this, LocationPickerActivity.class);

        // When editing, the picker starts at the stored coordinates; for a new address no extras
        // are sent.
        if(mAddress != null) {
            intent.putExtra("LATITUDE", mAddress.latitude);
            intent.putExtra("LONGITUDE", mAddress.longitude);
        }

        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Returns "<Type>" when neither radio is checked.
     */
    private String getAddressType() {
        if(mHomeRadio.isChecked()) return "Home";
        else if(mWorkRadio.isChecked()) return "Work";
        return "<Type>";
    }

    private void setAddressType(boolean isHome) {
        if(isHome) {
            mHomeRadio.setChecked(true);
            mWorkRadio.setChecked(false);
        }
        else {
            mHomeRadio.setChecked(false);
            mWorkRadio.setChecked(true);
        }
    }

    private boolean validateInput() {
        if(mNameTextView.getText().toString().equals("")){
            mNameTextView.setError("Please enter name");
            mNameTextView.requestFocus();
            return false;
        }
        if(mAddress1TextView.getText().toString().equals("")){
            mAddress1TextView.setError("Please enter address");
            mAddress1TextView.requestFocus();
            return false;
        }
        if(mDistrictTextView.getText().toString().equals("")){
            mDistrictTextView.setError("Please enter district");
            mDistrictTextView.requestFocus();
            return false;
        }
        if(mPinCodeTextView.getText().toString().equals("")){
            mPinCodeTextView.setError("Please enter pin code");
            mPinCodeTextView.requestFocus();
            return false;
        }
        if(mMobileTextView.getText().toString().equals("")){
            mMobileTextView.setError("Please enter mobile number");
            mMobileTextView.requestFocus();
            return false;
        }
        if(mMobileTextView.getText().toString().length() != 10){
            mMobileTextView.setError("Mobile number should be 10 digits");
            mMobileTextView.requestFocus();
            return false;
        }

        // Radios cannot show an inline error, so a Snackbar anchored to the Home radio is used.
        if(!mHomeRadio.isChecked() && !mWorkRadio.isChecked()) {
            Snackbar.make(mHomeRadio, "Please choose address type", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        // Ensures the save handler always has coordinates to copy.
        if(mSelectedLocation == null) {
            Snackbar.make(btGoogleMap, "Please choose address location on map", Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored and keep any earlier location.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            // A missing extra reads as 0, which would store a 0, 0 location.
            double lat = data.getDoubleExtra("LATITUDE", 0);
            double lng = data.getDoubleExtra("LONGITUDE", 0);
            mSelectedLocation = new LatLng(lat, lng);
        }
    }

}
