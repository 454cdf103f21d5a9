/*
 * Passes a tap on an app item described by a JSONObject to the second adapter's
 * OnAppClickListener, with the object and the position captured at construction.
 */
package app.downloads.listeners;

import android.view.View;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsonItemClickListener implements View.OnClickListener {
    public final FamilyAppsAdapter2 owner;
    public final JSONObject item;
    public final int position;

    public JsonItemClickListener(FamilyAppsAdapter2 familyAppsAdapter2, JSONObject jSONObject, int i) {
        this.owner = familyAppsAdapter2;
        this.item = jSONObject;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FamilyAppsAdapter2 familyAppsAdapter2 = this.owner;
        JSONObject jSONObject = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(familyAppsAdapter2, "this$0");
        Intrinsics.checkNotNullParameter(jSONObject, "$item");
        // The listener is read from the adapter at click time, so one assigned after binding still
        // gets taps. While it is null, the tap does nothing.
        FamilyAppsAdapter2.OnAppClickListener onAppClickListener = familyAppsAdapter2.listener;
        if (onAppClickListener != null) {
            onAppClickListener.onAppClick(jSONObject, i);
        }
    }
}
