/*
 * Passes a tap on an item described by a JSONObject to the adapter's OnItemClickListener, with the
 * object and the position captured when this listener was built.
 */
package app.downloads.listeners;

import android.view.View;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsonItemActionListener implements View.OnClickListener {
    public final FamilyAppsAdapter owner;
    public final JSONObject item;
    public final int position;

    public JsonItemActionListener(FamilyAppsAdapter familyAppsAdapter, JSONObject jSONObject, int i) {
        this.owner = familyAppsAdapter;
        this.item = jSONObject;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FamilyAppsAdapter familyAppsAdapter = this.owner;
        JSONObject jSONObject = this.item;
        int i = this.position;
        Intrinsics.checkNotNullParameter(familyAppsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(jSONObject, "$item");
        // The listener is read from the adapter at click time, so one set after binding still gets
        // taps. While it is null, taps are dropped.
        FamilyAppsAdapter.OnItemClickListener onItemClickListener = familyAppsAdapter.listener;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(jSONObject, i);
        }
    }
}
