/*
 * Provides a search bar that opens the item search screen, and a barcode button that scans a code
 * and opens the matching item. Tapping the bar starts ItemsSearchActivity with a shared-element
 * transition from the bar. Tapping the barcode icon shows the scanner dialog if camera permission
 * is held; otherwise it requests the permission and shows the dialog from
 * onRequestPermissionsResult once the permission is granted. A scanned code reaches
 * barcodeResultHandler, which searches ItemManager and either opens ItemDetailActivity for the
 * first match or shows a Snackbar.
 */
package com.zallatro.veemart.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.zallatro.veemart.R;
import com.zallatro.veemart.activities.ItemDetailActivity;
import com.zallatro.veemart.activities.ItemsSearchActivity;
import com.zallatro.veemart.managers.ItemManager;
import com.zallatro.veemart.models.db.Item;
import com.zallatro.veemart.utilities.BarcodeUtils;
import com.zallatro.veemart.utilities.Utilities;

import java.util.Date;
import java.util.List;

public class SearchAreaFragment extends Fragment {
    private View mSearchAreaView;

    public SearchAreaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragViewLayout = inflater.inflate(R.layout.fragment_search_bar, container, false);
        initViews(fragViewLayout);
        setListeners(fragViewLayout);
        return fragViewLayout;
    }

    private void initViews(View fragViewLayout) {
        mSearchAreaView = fragViewLayout.findViewById(R.id.searchAreaView);
    }

    public void setListeners(View fragViewLayout) {
        mSearchAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), ItemsSearchActivity.class);

                // "searchToolBar" is the shared-element transition name; the view in the started
                // activity must carry the same name for the animation to link the two.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity(), mSearchAreaView,"searchToolBar");
                startActivity(intent, options.toBundle());
            }
        });

        fragViewLayout.findViewById(R.id.barCodeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utilities.hasCameraPermission(v)) {
                   BarcodeUtils.showBarCodeDialog(mSearchAreaView, barcodeResultHandler);
                } else {
                    // Calling the fragment's own requestPermissions makes the result come back to
                    // this fragment's onRequestPermissionsResult below.
                    requestPermissions(new String[] {Manifest.permission.CAMERA}, Utilities.MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as on a cancelled request, shows nothing. Only the first
        // entry is checked, and requestCode is not compared.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BarcodeUtils.showBarCodeDialog(mSearchAreaView, barcodeResultHandler);
        }
    }

    BarcodeUtils.Listener barcodeResultHandler = new BarcodeUtils.Listener() {
        @Override
        public void successResult(final String ean) {
            // The scanned code is passed as the search text together with the current time; the
            // listener receives the matching items.
            ItemManager.getInstance().searchItems(getContext(),
                    new Date(), ean, "",
                    new ItemManager.ItemsListener() {
                        @Override
                        public void run(List<Item> items, Date searchStartDateTime) {
                            // When several items match, the first one in the list is opened. An
                            // empty result shows the scanned EAN in a short Snackbar.
                            if (items.size() > 0) {
                                Intent intent = new Intent(mSearchAreaView.getContext(),
                                        ItemDetailActivity.class);
                                // The item's model id travels under the "ITEM_ID" extra key.
                                intent.putExtra("ITEM_ID", items.get(0).getModelId());
                                mSearchAreaView.getContext().startActivity(intent);
                            } else {
                                Snackbar.make(mSearchAreaView, "No item found with EAN '"
                                        + ean + "'", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    };
}
