/*
 * Hosts the main shop screen: a navigation drawer, a location label for the chosen shop, and a
 * fragment area that switches between an overview and a shop home for a category. Each onStart
 * registers this activity with the shop, item and user managers and asks them to refresh; onStop
 * removes it. Results come back through the listener callbacks shopDetailsChanged,
 * categoryListChanged and userProfileChanged. shopHomeOpen records which fragment is showing, so
 * that back and the up arrow return from shop home to the overview. onStart also asks the user to
 * pick a shop when none is selected, and for logged-in users it may schedule the lucky draw page.
 */
package com.zallatro.veemart.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.zallatro.veemart.R;
import com.zallatro.veemart.dialogs.ShopListDialog;
import com.zallatro.veemart.fragments.CategoryListFragment;
import com.zallatro.veemart.fragments.OverViewFragment;
import com.zallatro.veemart.fragments.ShopHomeFragment;
import com.zallatro.veemart.managers.AddressManager;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.managers.ShopManager;
import com.zallatro.veemart.managers.UserManager;
import com.zallatro.veemart.models.Customer;
import com.zallatro.veemart.models.Shop;
import com.zallatro.veemart.models.db.Category;
import com.zallatro.veemart.utilities.DateUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, UserManager.NotificationListenerUserProfile, ShopManager.ShopDetailsListener, ItemManager.NotificationListenerCategory, CategoryListFragment.Listener {


    /**
     * Cached customer loaded from shared preferences and replaced whenever userProfileChanged
     * delivers a new one; it supplies the name in the drawer header.
     */
    private Customer customer;
    private ActionBar mActionBar;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private TextView mNavHeadUsername;
    private TextView mLocationTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ShopListDialog shopChooseDialog;

    /**
     * True only while ShopHomeFragment fills the fragment area. The two fragment-switching methods
     * set it, and onBackPressed reads it.
     */
    private boolean shopHomeOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // init must run before setUpViews because setUpUserDetails reads customer.
        init();
        initViews();
        setUpViews();
        setListeners();
        setOverViewFragment();
    }

    /**
     * Back first closes an open drawer, then returns from shop home to the overview, and only
     * otherwise leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawer.isDrawerOpen(mNavigationView)) {
            mDrawer.closeDrawer(mNavigationView);
        } else if (shopHomeOpen) {
            setOverViewFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, which is enabled only in shop home, reuses the back logic.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are added before the refresh calls so that the results of those calls reach
        // this activity; onStop removes them again.
        ShopManager.getInstance().addListener(this);
        ItemManager.getInstance().addCategoryListener(this);

        ShopManager.getInstance().refreshShopDetails(this, false);
        ItemManager.getInstance().sync(this);

        // Login state decides the label of the logout item. Only logged-in users get profile
        // updates, address sync and the lucky draw check.
        if (UserManager.getInstance().isLoggedIn(this)) {
            mNavigationView.getMenu().findItem(R.id.nav_logout).setTitle("Logout");
            UserManager.getInstance().addListener(this, this);
            AddressManager.getInstance().syncAddressList(this, false);

            checkForDisplayLuckyDrawPage();
        } else {
            mNavigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login");
        }


        // A selected shop id of 0 is treated as no shop chosen, so the picker opens instead of
        // offers being fetched.
        if (ShopManager.getInstance().getSelectedShop(this) == 0) {
            displayShopChooseDialog();
        }
        else{
            OffersManager.getInstance().fetchListOfOffers(this, true, null);
        }

        setVersionInMenu();

    }

    private void setVersionInMenu() {
        // Placeholder text shown if the package lookup fails.
        String version = "----";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        MenuItem item = mNavigationView.getMenu().findItem(R.id.nav_version);
        item.setTitle("App Version" +"  " +version);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ShopManager.getInstance().removeListener(this);
        ItemManager.getInstance().removeCategoryListener(this);
        UserManager.getInstance().removeListener(this);
    }

    private void setOverViewFragment() {

        // The up arrow is hidden on the overview because back from here leaves the activity.
        mActionBar.setDisplayHomeAsUpEnabled(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentLayout, OverViewFragment.newInstance(), "Shop Overview");

        transaction.commit();

        shopHomeOpen = false;
    }

    /**
     * The drawer's categories item passes null here, and that null category goes straight into
     * ShopHomeFragment.newInstance.
     */
    private void setShopHomeFragment(Category category) {
        mActionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentLayout, ShopHomeFragment.newInstance(category), "Shop home");

        transaction.commit();

        shopHomeOpen = true;
    }

    private void displayShopChooseDialog() {
        // Dismissing any open picker first keeps only one picker on screen at a time.
        if (shopChooseDialog != null && shopChooseDialog.isShowing()) {
            shopChooseDialog.dismiss();
        }
        shopChooseDialog = new ShopListDialog(this, new ShopListDialog.ShopSelectListener() {
            @Override
            public void selectedShop(Shop shop) {
                // Picking the shop that is already selected does nothing. A different shop is
                // stored first, and then the shop data is reloaded.
                if (ShopManager.getInstance().getSelectedShop(MainActivity.this) != shop.getModelId()) {
                    ShopManager.getInstance().setSelectedShop(shop.getModelId(), MainActivity.this);
                    Utilities.reloadShopData(MainActivity.this);
                }
            }
        });
        shopChooseDialog.show();
    }

    /**
     * Changing the store is offered only through logout; CANCEL closes the dialog without any
     * action.
     */
    private void displayShopChangeConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Confirm store change")
                .setMessage("Please press YES to change selected store location, you will be logged out if you press YES")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManager.getInstance().logout(MainActivity.this);
                    }
                })
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    private void init() {
        customer = SharedPreferenceManager.getInstance().getCustomer(this);
    }

    private void initViews() {
        mDrawer = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.nav_view);
        mLocationTextView = findViewById(R.id.locationTextView);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        View headerView = mNavigationView.getHeaderView(0);
        mNavHeadUsername = headerView.findViewById(R.id.userNameTextView);
    }

    private void setUpViews() {
        setupActionBar();

        mNavigationView.setNavigationItemSelectedListener(this);

        // Fills the location label from the stored shop right away, before any refresh result
        // arrives.
        shopDetailsChanged(ShopManager.getInstance().getShop(this));

        setUpUserDetails();
    }

    /**
     * Decides whether to open the lucky draw page using the value LuckyDrawListActivity stores
     * under SHOW_LUCKY_DRAW. Without a connection nothing happens, and a stored "never" turns the
     * page off. An empty value, or one DateUtils cannot parse, schedules the page at once.
     */
    private void checkForDisplayLuckyDrawPage() {
        if (!Utilities.haveInternetConnection(this))
            return;

        String lastShown = SharedPreferenceManager.getInstance().retrieveString(this, "SHOW_LUCKY_DRAW");
        if ("never".equals(lastShown)) return;
        if ("".equals(lastShown)) {
            displayLuckyDrawPage();
            return;
        }

        Date date = DateUtils.getDate(lastShown);
        if(date==null){
            displayLuckyDrawPage();
            return;
        }

        // The page is shown only when more than 24 hours have passed. 1000 * 60 * 60 * 24 is
        // 86,400,000 ms, so for a value parsed to time T the first check after T + 86,400,000 ms
        // opens it.
        long time = date.getTime();
        long currentTime = new Date().getTime();
        if (currentTime > time + 1000 * 60 * 60 * 24)
            displayLuckyDrawPage();
    }

    private void displayLuckyDrawPage() {
        // The page opens 5 s later. It opens only if mShowing is true when the timer fires, not
        // when it is scheduled. The timer's thread ends with its one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mShowing)
                    startActivity(new Intent(MainActivity.this, LuckyDrawListActivity.class));
                timer.cancel();
            }
        }, 5000);
    }

    @Override
    public void shopDetailsChanged(Shop shop) {
        // A null shop is ignored, so the label keeps its last name.
        if (shop == null) return;
        mLocationTextView.setText(shop.getName());
    }

    private void setUpUserDetails() {
        // A missing customer or a missing name blanks the header instead of leaving an old name in
        // place.
        if (customer == null || customer.getName() == null)
            mNavHeadUsername.setText("");
        else
            mNavHeadUsername.setText(customer.getName());
    }

    private void setListeners() {
        // Tapping the location asks for confirmation, and confirming logs the user out.
        mLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayShopChangeConfirmDialog();
            }
        });

        mNavigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(view.getContext(), OrderPreviewActivity.class));
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-syncs the items; categoryListChanged stops the spinner.
                ItemManager.getInstance().sync(MainActivity.this);
            }
        });
    }

    private void setupActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_categories) {
            setShopHomeFragment(null);

        } else if (id == R.id.nav_orders) {
            startActivity(new Intent(this, OrderListActivity.class));

        } else if (id == R.id.nav_help) {
            String url = "https://www.storefront.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));

        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_logout) {
            UserManager.getInstance().logout(this);

        } else if (id == R.id.nav_favorites) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.nav_smart_club) {
            startActivity(new Intent(this, SmartCardActivity.class));
        } else if (id == R.id.nav_error_report) {
            startActivity(new Intent(this, ErrorReportActivity.class));
        } else if (id == R.id.nav_rate) {
            // Tries the store app through the market scheme first. If no activity handles that,
            // the same package id is opened as a web page.
            String packageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

        // The drawer closes after every item, and the selection is always reported as handled.
        mDrawer.closeDrawer(mNavigationView);
        return true;

    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareMessage = "Veemart is now onwards at your finger tips... " + "\n" + "Please click on the link below to download Application \uD83D\uDC47\uD83C\uDFFB " + "\n" + "http://onelink.to/xrqvmm";
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        // Wrapping the intent in a chooser makes the system show the share-target picker each
        // time.
        sendIntent = Intent.createChooser(sendIntent, "Share URL");
        startActivity(sendIntent);
    }

    @Override
    public void userProfileChanged(Customer customer) {
        // Stores the new profile so that later calls to setUpUserDetails show the same name.
        this.customer = customer;
        setUpUserDetails();
    }

    @Override
    public void categorySelected(Category category) {
        // Opens shop home for the picked category, which also turns on the up arrow and the
        // back-to-overview path.
        setShopHomeFragment(category);
    }

    public void openDrawerMenu() {
        mDrawer.openDrawer(mNavigationView);
    }

    @Override
    public void categoryListChanged(List<Category> categories) {
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
