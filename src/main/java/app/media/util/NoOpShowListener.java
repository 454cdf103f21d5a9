/*
 * Dialog show listener that does nothing, exposed as one shared instance.
 */
package app.media.util;

import android.content.DialogInterface;

public final class NoOpShowListener implements DialogInterface.OnShowListener {
    public static final NoOpShowListener instance = new NoOpShowListener();

    @Override
    public final void onShow(DialogInterface dialogInterface) {
    }
}
