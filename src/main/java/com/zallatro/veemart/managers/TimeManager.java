package com.zallatro.veemart.managers;

import android.os.SystemClock;

import java.util.Date;

/**
 * The server's clock: the last ServerDate the server sent, moved on by the time elapsed since.
 * Before any ServerDate arrives it is the device's clock.
 */
public class TimeManager {

    private static final TimeManager ourInstance = new TimeManager();

    private long mServerTime = -1;
    private long mElapsedAtServerTime;

    private TimeManager() {
    }

    public static TimeManager get() {
        return ourInstance;
    }

    public synchronized void serverTime(Date date) {
        if (date == null) return;
        mServerTime = date.getTime();
        mElapsedAtServerTime = SystemClock.elapsedRealtime();
    }

    public synchronized Date getServerTime() {
        if (mServerTime < 0) return new Date();
        return new Date(mServerTime + SystemClock.elapsedRealtime() - mElapsedAtServerTime);
    }
}
