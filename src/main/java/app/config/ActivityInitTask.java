/*
 * Runnable that initializes AppConfig.PremiumPurchaseController when run. It passes only the
 * application context of the activity it was given, not the activity itself.
 */
package app.config;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityInitTask implements Runnable {
    public final AppCompatActivity host;

    public ActivityInitTask(AppCompatActivity activity) {
        this.host = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.host;
        AppConfig appConfig = AppConfig.PremiumPurchaseController;
        Context applicationContext = activity.getApplicationContext();
        appConfig.initialize(applicationContext);
    }
}
