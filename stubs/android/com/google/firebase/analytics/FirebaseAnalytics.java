// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served):
// com.google.firebase.analytics.FirebaseAnalytics with the members the app calls.
// Every logged event is kept in a process-wide list (loggedEvents()) and written to the log
// under the tag "FirebaseAnalytics", so a test or a run can read what the app reported.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters (null when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return params == null ? name : name + " " + params;
        }
    }

    private static final List<LoggedEvent> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        LoggedEvent event = new LoggedEvent(name, params == null ? null : new Bundle(params));
        EVENTS.add(event);
        Log.i("FirebaseAnalytics", "logEvent: " + event);
    }

    /** Test hook: the events logged so far in this process, oldest first. */
    public static List<LoggedEvent> loggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: the names of the events logged so far, oldest first. */
    public static List<String> loggedEventNames() {
        List<String> names = new ArrayList<>();
        for (LoggedEvent event : loggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    /** Test hook: forgets every logged event. */
    public static void clearLoggedEvents() {
        EVENTS.clear();
    }
}
