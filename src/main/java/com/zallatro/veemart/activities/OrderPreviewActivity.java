/*
 * Shows the signed-in customer's name and avatar above a list of order tokens, and lets the
 * customer replace the avatar with a camera shot or a gallery image. onResume either closes the
 * screen when no perishable token is stored, or asks OrderManager for the orders and subscribes to
 * UserManager. onPause unsubscribes both, so their callbacks are only wanted while the screen is
 * in front. A picked image goes from onActivityResult through uploadImageToServer to
 * UserManager.updateCustomerAvatar, named after the last customer userProfileChanged delivered.
 * The choice made in the photo dialog is kept in userChoosenTask so that a later permission grant
 * can resume it.
 */
package com.zallatro.veemart.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.OrderManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.Customer;
import com.zallatro.veemart.models.response.OrderListResponseModel;
import com.zallatro.veemart.utilities.DateUtils;
import com.zallatro.veemart.utilities.PhotoPermission;
import com.zallatro.veemart.utilities.ToastUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivity extends BaseActivity implements OrderManager.NotificationListenerOrder, UserManager.NotificationListenerUserProfile {

    /**
     * Request code for the CAMERA permission; onRequestPermissionsResult accepts it alongside
     * PhotoPermission.REQUEST_CODE.
     */
    private final static int MY_CAMERA_PERMISSION_CODE = 100;
    /**
     * Request code for the camera capture; onActivityResult uses it to tell a camera result from a
     * gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private RecyclerView mTokenListView;
    private TokenListAdapter mAdapter;
    /**
     * Stays null until the first successful order fetch; the adapter reads it directly and counts
     * zero rows while it is null.
     */
    private ArrayList<OrderListResponseModel.OrderResponse> mTokenList;
    private ImageView mImageProfile;

    private String mShopName;
    private TextView mUserNameTextView;
    /**
     * Last customer delivered by userProfileChanged, or null; its phone number names the uploaded
     * avatar file.
     */
    private Customer mCustomer;
    private String userChoosenTask;
    /**
     * Request code for the gallery picker; it must differ from CAMERA_REQUEST so that
     * onActivityResult routes each result correctly.
     */
    private int SELECT_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_preview);
        // The toolbar must become the action bar before the up arrow is enabled on it below.
        setSupportActionBar(findViewById(R.id.toolbar));
        // init runs first because the adapter created in setupViews binds rows with the cached
        // shop name; initViews must precede setupViews, which uses mTokenListView.
        init();
        initViews();
        setupViews();
        setListeners();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty stored perishable token is taken to mean nobody is signed in, so the screen
        // closes instead of fetching orders.
        if (SharedPreferenceManager.getInstance().getPerishableToken(OrderPreviewActivity.this).equalsIgnoreCase("")) {
            ToastUtils.makeText(OrderPreviewActivity.this, "Login to place your order", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The result comes back through orderListFetchedSuccessfully or orderListFetchFailed
            // on this activity.
            OrderManager.getInstance().getOrderListResponseModel(this, this);
            UserManager.getInstance().addListener(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrderManager.getInstance().removeOrderChangedListener(this);
        UserManager.getInstance().removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; true is returned for every item, so every menu click
        // counts as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void init() {
        // Cached once here; the adapter prefixes each invoice number with the first letter of this
        // name.
        mShopName = ShopManager.getInstance().getShop(this).getName();
    }

    private void initViews() {
        mTokenListView = findViewById(R.id.tokenListView);
        mUserNameTextView = findViewById(R.id.userNameTextView);
        mImageProfile = findViewById(R.id.imageProfile);
    }

    private void setupViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Lets the list take its height from its rows when the list is sized to wrap its content.
        linearLayoutManager.setAutoMeasureEnabled(true);
        mTokenListView.setLayoutManager(linearLayoutManager);
        mAdapter = new TokenListAdapter();
        mTokenListView.setAdapter(mAdapter);
    }

    private void setListeners() {
        findViewById(R.id.myOrdersView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderPreviewActivity.this, OrderListActivity.class));
            }
        });

        findViewById(R.id.photoParentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Permission is checked for both choices before branching. When it is missing
                // nothing launches here; the stored choice lets onRequestPermissionsResult launch
                // it once permission is granted. "Cancel" matches neither branch, so it only
                // closes the dialog.
                boolean result = PhotoPermission.checkPermission(OrderPreviewActivity.this);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result) {
                        cameraIntent();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result) {
                        galleryIntent();
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and the pending choice is replayed from
        // userChoosenTask.
        if (requestCode == PhotoPermission.REQUEST_CODE || requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ("Take Photo".equals(userChoosenTask))
                    cameraIntent();
                else if ("Choose from Library".equals(userChoosenTask))
                    galleryIntent();
            }
        }
    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select File"),SELECT_FILE);

    }

    private void cameraIntent()
    {
        // Taking a photo also needs the CAMERA permission. When it is missing, the grant comes
        // back with MY_CAMERA_PERMISSION_CODE and reruns this method, because userChoosenTask
        // still holds "Take Photo".
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_CAMERA_PERMISSION_CODE);
        }else {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera or picker returns a different result code and is ignored, so the
        // avatar stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // With no output location given, the capture intent returns only a small thumbnail
                // Bitmap in the "data" extra, and that thumbnail is both shown and uploaded.
                Bitmap photo = (Bitmap) intent.getExtras().get("data");
                mImageProfile.setImageBitmap(photo);
                uploadImageToServer(photo);
            } else if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(intent);
            }
        }
    }

    private void uploadImageToServer(Bitmap photo){
        // With a customer whose phone is 9876543210, the name is "profile-picture-9876543210.jpg";
        // before any profile arrives it is "profile-picture.jpg".
        final String photoName = this.mCustomer==null ?
                "profile-picture.jpg" : "profile-picture-"+this.mCustomer.phone+".jpg";
        UserManager.getInstance().updateCustomerAvatar(this, photoName, photo);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data)
    {
        // If data is null or reading fails, bm stays null: the photo on screen stays as it is and
        // UserManager says the photo can't be read and uploads nothing.
        Bitmap bm = null;
        if (data != null) {
            try {
                // Decodes the whole chosen image from the content URI that the picker returned.
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm != null) mImageProfile.setImageBitmap(bm);
        uploadImageToServer(bm);
    }

    @Override
    public void orderListFetchedSuccessfully(List<OrderListResponseModel.OrderResponse> responseList) {
        // The list is taken from OrderManager.getOrderTokens rather than from responseList, and
        // every row is rebound because the adapter reads mTokenList directly.
        mTokenList = OrderManager.getInstance().getOrderTokens();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void orderListFetchFailed(String errorMessage) {

    }

    @Override
    public void userProfileChanged(Customer customer) {
        this.mCustomer = customer;
        // A null customer is shown as signed out, with a sign-up prompt and the default icon.
        if (customer == null) {
            mUserNameTextView.setText("Login / Sign Up");
            mImageProfile.setImageResource(R.drawable.ic_profile_parent);
        } else {
            mUserNameTextView.setText(customer.getName());
            if(customer.avatar!=null && !customer.avatar.equals("")){
                // Glide shows the default icon while the avatar loads and keeps it if loading
                // fails.
                Glide.with(this)
                        .load(customer.avatar)
                        .placeholder(R.drawable.ic_profile_parent)
                        .error(R.drawable.ic_profile_parent)
                        .into(mImageProfile);
            }else{
                mImageProfile.setImageResource(R.drawable.ic_profile_parent);
            }
        }
    }

    /**
     * Holds no data of its own: rows come from the outer mTokenList and mShopName, so swapping
     * mTokenList needs notifyDataSetChanged to show.
     */
    class TokenListAdapter extends RecyclerView.Adapter<TokenListAdapter.ViewHolder> {

        @NonNull
        @Override
        public TokenListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_order_token, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TokenListAdapter.ViewHolder holder, int position) {
            OrderListResponseModel.OrderResponse tokenResponse = mTokenList.get(position);

            // Shop "Alpha" with invoice number 42 gives the token "A42".
            holder.mTokenTextView.setText(mShopName.substring(0, 1) + tokenResponse.invoiceNumber);
            holder.mTimeSlotTextView.setText(tokenResponse.referenceNumber);
            holder.mDateTextView.setText(DateUtils.getDate(tokenResponse.referenceDate));
            // Appending "" turns the count into a String; passing a bare int to setText would be
            // read as a string resource id.
            holder.mTrolleyItemCountTextView.setText(tokenResponse.items.size() + "");
            // The order's own store, which may differ from the one chosen now.
            holder.mLocationTextView.setText(tokenResponse.location);
            // The grand total is formatted as a rupee amount.
            holder.mAmountTextView.setText(Utilities.getRupeeString(tokenResponse.grandTotal));
        }

        @Override
        public int getItemCount() {
            return mTokenList == null ? 0 : mTokenList.size();
        }

        /**
         * Looks up each row's text views once, so binding only sets text.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final View mRootView;
            private final TextView mTokenTextView;
            private final TextView mTimeSlotTextView;
            private final TextView mTrolleyItemCountTextView;
            private final TextView mDateTextView;
            private final TextView mLocationTextView;
            private final TextView mAmountTextView;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                mRootView = itemView;
                mTokenTextView = itemView.findViewById(R.id.tokenTextView);
                mTimeSlotTextView = itemView.findViewById(R.id.timeSlotTextView);
                mTrolleyItemCountTextView = itemView.findViewById(R.id.trolleyItemCountTextView);
                mDateTextView = itemView.findViewById(R.id.dateTextView);
                mLocationTextView = itemView.findViewById(R.id.locationTextView);
                mAmountTextView = itemView.findViewById(R.id.amountTextView);
            }
        }
    }
}
