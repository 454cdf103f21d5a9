// Part of the stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not
// served): the stand-in's own "ad server". It is no class of the real SDK: the stand-in ad
// classes of this folder load and show through it, and tests read and reset it.
//
// Every ad loads and shows nothing: a load of a non-empty ad unit id succeeds, a show answers the
// callbacks the app waits for (shown, the reward for rewarded ads, then dismissed). Each callback
// is posted to the main looper, as the real SDK delivers them, and each request is recorded in
// events() and in the log (tag "Ads").
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdsStandIn {
    public static final String DOMAIN = "com.google.android.gms.ads";

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AdsStandIn() {
    }

    /** Test hook: the ad requests and shows so far, oldest first, e.g. "load rewarded unit-id". */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: forgets the recorded events. */
    public static void reset() {
        EVENTS.clear();
    }

    public static void record(String event) {
        EVENTS.add(event);
        Log.i("Ads", event);
    }

    /** The error a load of this ad unit gets, or null when it loads. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty.", DOMAIN);
        }
        return null;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
