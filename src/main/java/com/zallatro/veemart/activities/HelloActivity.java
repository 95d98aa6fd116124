/*
 * Presents a contact screen with four tappable rows (chat, call, email, store location), each of
 * which hands off to another app through an implicit intent. onCreate inflates the layout, looks
 * up the rows and then attaches a click handler to each one. Every handler fetches the selected
 * shop from ShopManager at tap time, so the number, address or coordinates always follow the
 * current shop. With no shop selected, a handler shows a short toast and launches nothing.
 */
package com.zallatro.veemart.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.utilities.ToastUtils;

public class HelloActivity extends BaseActivity {

    /**
     * Row views are looked up in initViews, and setupViews dereferences them, so initViews must
     * run first in onCreate.
     */
    private View mChatView;
    private View mCallView;
    private View mEmailView;
    private View mStoreLocationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        initViews();
        setupViews();
        setListeners();
    }

    private void initViews() {
        mChatView = findViewById(R.id.layoutChat);
        mCallView = findViewById(R.id.layoutCall);
        mEmailView = findViewById(R.id.layoutEmail);
        mStoreLocationView = findViewById(R.id.layoutLocation);
    }

    private void setupViews() {
        // The shop is read on each tap rather than cached, so a shop chosen after this screen
        // opened is still used.
        mChatView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Shop shop = ShopManager.getInstance().getShop(HelloActivity.this);
                if (shop == null) {
                    ToastUtils.makeText(HelloActivity.this, "Choose a shop first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The +91 prefix goes in front of the stored number, and the greeting is already
                // URL-encoded (%20 is a space); for example, a stored 9876543210 yields
                // phone=+919876543210.
                Uri chatUri = Uri.parse("https://api.whatsapp.com/send?phone=+91"+ shop.getWhatsapp()+"&text=Hello,%20Veemart");

                startActivity(new Intent(Intent.ACTION_VIEW, chatUri));

            }
        });
        mCallView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Shop shop = ShopManager.getInstance().getShop(HelloActivity.this);
                if (shop == null) {
                    ToastUtils.makeText(HelloActivity.this, "Choose a shop first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + shop.getCustomerCare()));
                startActivity(intent);
            }
        });
        mEmailView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Shop selectedShop=ShopManager.getInstance().getShop(HelloActivity.this);
                if (selectedShop == null) {
                    ToastUtils.makeText(HelloActivity.this, "Choose a shop first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type steers the chooser toward mail apps, and the recipient
                // array holds just the shop's address.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {selectedShop.getEmail()});
                email.putExtra(Intent.EXTRA_SUBJECT, "Customer message from Android app");
                email.putExtra(Intent.EXTRA_TEXT,"Hi Veemart,\n\n <Yuor message here?\n\n" );
                // A null title leaves the chooser with the platform's default heading.
                Intent chooser = Intent.createChooser(email, null);
                startActivity(chooser);
            }
        });
        mStoreLocationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Shop shop=ShopManager.getInstance().getShop(HelloActivity.this);
                if (shop == null) {
                    ToastUtils.makeText(HelloActivity.this, "Choose a shop first.", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Builds a Maps query in the form q=loc:lat,lng(label); for example, 12.9,
                    // 77.6 and "Main" give q=loc:12.9,77.6(Main). The label is URL-encoded.
                    String uri="https://maps.google.com/maps?q=loc:"+shop.getLatitude()+","+shop.getLongitude()+"("+Uri.encode(shop.getName())+")";
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    // If no installed app can handle the maps URL, the tap ends in a toast rather
                    // than an exception.
                    try
                    {
                        startActivity(intent);
                    }
                    catch(ActivityNotFoundException ex)
                    {
                        ToastUtils.makeText(HelloActivity.this, "Sorry, can't open map.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    private void setListeners() {

    }
}
