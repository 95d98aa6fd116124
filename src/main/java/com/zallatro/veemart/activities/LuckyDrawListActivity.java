/*
 * Presents gift boxes to pick from and records that the lucky draw was shown today. onCreate
 * stores today's date, as formatted by DateUtils, under SHOW_LUCKY_DRAW, the key MainActivity
 * reads to decide when to open this page again. Tapping a box swaps in the opened-box image and,
 * after a short delay, starts LuckyDrawDetailActivity and closes this screen.
 */
package com.zallatro.veemart.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.zallatro.veemart.R;
import com.zallatro.veemart.managers.SharedPreferenceManager;
import com.zallatro.veemart.utilities.DateUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LuckyDrawListActivity extends BaseActivity {

    /**
     * Cleared on the first box tap, so further taps made before the delayed switch start nothing.
     */
    private boolean mButtonsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw_list);

        String date = DateUtils.getDate(new Date());
        // The date is stored on creation, so leaving through actionNotNow still counts as shown
        // for the day.
        SharedPreferenceManager.getInstance().store(LuckyDrawListActivity.this, "SHOW_LUCKY_DRAW", date);
    }


    public void actionNotNow(View view) {
        finish();
    }


    public void giftBoxSelected(View view) {
        // Only image views react, and only the tapped box changes its picture.
        if (view instanceof AppCompatImageView && mButtonsEnabled) {
            mButtonsEnabled = false;
            ((AppCompatImageView) view).setImageResource(R.drawable.ic_lucky_box_open);

            // The 100 ms delay lets the opened-box image show before moving on. The timer's thread
            // ends with its one task.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity(new Intent(LuckyDrawListActivity.this, LuckyDrawDetailActivity.class));
                    finish();
                    timer.cancel();
                }
            }, 100);
        }
    }

}
