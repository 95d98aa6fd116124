// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a fragment (declare it
// in a layout with android:name) whose view is a plain coloured map view. getMapAsync hands the
// callback its GoogleMap on the main thread, after the view exists. Tapping the view (a touch
// ending at (x, y), or performClick() for the centre) reports the LatLng there to the map's
// OnMapClickListener (see GoogleMap).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        for (OnMapReadyCallback callback : pending) deliver(callback);
        pending.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) pending.add(callback);
        else deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }

    /** The plain map: a coloured surface that turns taps into map clicks. */
    private static final class MapView extends View {
        GoogleMap map;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xDC));
            setClickable(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) map.tap(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            map.tap(getWidth() / 2f, getHeight() / 2f);
            return true;
        }
    }
}
