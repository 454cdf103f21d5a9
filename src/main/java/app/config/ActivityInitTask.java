package app.config;

import android.app.Activity;
import android.content.Context;

import e.b.c.h_2;

/**
 * Runnable that initializes the shared AppConfig from the context of its host activity.
 */
public final class ActivityInitTask implements Runnable {
    public final h_2 host;

    public ActivityInitTask(h_2 activity) {
        this.host = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only the application context reaches initialize, and it outlives this activity.
        Activity activity = this.host;
        AppConfig appConfig = AppConfig.instance;
        Context applicationContext = activity.getApplicationContext();
        appConfig.initialize(applicationContext);
    }
}
