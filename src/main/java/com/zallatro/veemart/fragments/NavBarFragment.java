/*
 * Draws a bottom navigation bar, tints the icon of the current screen and shows an unread-offer
 * badge kept in step by OffersManager. Home, Offer, Smart Club and Hello each start their activity
 * with CLEAR_TOP, unless the host already is that activity. Menu opens the drawer at once in
 * MainActivity. In any other activity, Menu sets a static flag and finishes that activity. When
 * the next NavBarFragment starts, handleOpenMenuRequest reads the flag: in MainActivity it opens
 * the drawer and clears the flag, and in any other activity it finishes that activity too. The
 * request therefore passes down the back stack until MainActivity handles it.
 */
package com.zallatro.veemart.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.HelloActivity;
import com.zallatro.veemart.activities.MainActivity;
import com.zallatro.veemart.activities.OfferListActivity;
import com.zallatro.veemart.activities.SmartCardActivity;
import com.zallatro.veemart.managers.OffersManager;
import com.zallatro.veemart.models.Offer;

import java.util.List;

public class NavBarFragment extends Fragment implements OffersManager.NotificationListener
{
    private AppCompatImageView mIcHome;
    private AppCompatImageView mIcHello;
    private AppCompatImageView mIcOffer;
    private AppCompatTextView mTvOfferUnreadCount;

    /**
     * Static, so it is shared by every NavBarFragment instance and outlives the fragment and
     * activity that set it.
     */
    private static boolean mOpenMenuRequested = false;

    public NavBarFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_nav_bar, container, false);

        initViews(rootView); 
        setupViews();
        setListeners(rootView);

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        OffersManager.getInstance().addOfferListener(this);
        // Runs on every start, which is when the activity uncovered by a finish becomes visible
        // and can act on the request.
        handleOpenMenuRequest();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        OffersManager.getInstance().removeOfferListener(this);
    }

    private void handleOpenMenuRequest()
    {
        // With no pending request, nothing happens.
        if (mOpenMenuRequested) {
            Context context = getContext();
            if (context instanceof MainActivity) {
                ((MainActivity)context).openDrawerMenu();
                // Cleared only in MainActivity; any other activity leaves the flag set and
                // finishes, so the next activity down repeats this check.
                mOpenMenuRequested = false;
            }
            else if (context instanceof Activity) {
                ((Activity)context).finish();
            }
        }
    }

    private void initViews(View view)
    {
        mIcHome = view.findViewById(R.id.icHome);
        mIcHello = view.findViewById(R.id.icHello);
        mIcOffer = view.findViewById(R.id.icOffer);
        mTvOfferUnreadCount = view.findViewById(R.id.tvOfferCount);
    }

    private void setupViews()
    {
        Context context = getContext();

        // All three tints are cleared before one is set again, so a host that is not Home, Hello
        // or Offers, such as SmartCardActivity, shows no highlighted icon.
        mIcHome.clearColorFilter();
        mIcHello.clearColorFilter();
        mIcOffer.clearColorFilter();

        if (context instanceof MainActivity) {
            mIcHome.setColorFilter(ContextCompat.getColor(context, R.color.veemart_blue));
        }
        else if (context instanceof HelloActivity) {
            mIcHello.setColorFilter(ContextCompat.getColor(context, R.color.veemart_blue));
        }
        else if (context instanceof OfferListActivity) {
            mIcOffer.setColorFilter(ContextCompat.getColor(context, R.color.veemart_blue));
        }
    }

    public void setListeners(View view)
    {
        view.findViewById(R.id.btHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button for the current screen does nothing, so the activity is not
                // restarted.
                if (!(getContext() instanceof MainActivity)) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.btOffer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getContext() instanceof OfferListActivity)) {
                    Intent intent = new Intent(getContext(), OfferListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.btMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof MainActivity) {
                    ((MainActivity)context).openDrawerMenu();
                }
                else if (context instanceof Activity) {
                    // Set before finish, so the flag is already true when the next activity's
                    // fragment reaches onStart.
                    mOpenMenuRequested = true;
                    ((Activity)context).finish();
                }
            }
        });

        view.findViewById(R.id.btSmartClub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getContext() instanceof SmartCardActivity)) {
                    Intent intent = new Intent(getContext(), SmartCardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.btHello).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(getContext() instanceof HelloActivity)) {
                    Intent intent = new Intent(getContext(), HelloActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void offersListChanged(List<Offer> list, int unreadCount)
    {
        // A zero or negative count hides the badge; a count of 3, for example, shows "3" and makes
        // the badge visible.
        if (unreadCount <= 0) {
            mTvOfferUnreadCount.setVisibility(View.GONE);
        }
        else {
            mTvOfferUnreadCount.setText(String.valueOf(unreadCount));
            mTvOfferUnreadCount.setVisibility(View.VISIBLE);
        }
    }
}
