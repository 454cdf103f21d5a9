/*
 * Holds the views of a ConstraintLayout layout with two buttons, an edit field, an image, a
 * content area and two lists. There is no inflate or getRoot here, so the creator finds each view,
 * passes it in, and uses rootView directly as the root.
 */
package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerEditBinding {

    @NonNull
    public final AppCompatButton buttonSubmit;

    @NonNull
    public final AppCompatButton buttonCancel;

    @NonNull
    public final AppCompatEditText editText;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RecyclerView recyclerViewSecond;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Nine positional parameters. The two RecyclerView arguments fill recyclerView and then
     * recyclerViewSecond in order, so passing them swapped would still compile.
     */
    public RecyclerEditBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton buttonSubmit, @NonNull AppCompatButton buttonCancel,
            @NonNull AppCompatEditText editText, @NonNull AppCompatImageView imageView,
            @NonNull RelativeLayout contentLayout, @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView recyclerViewSecond, @NonNull RelativeLayout buttonLayout) {
        this.rootView = rootView;
        this.buttonSubmit = buttonSubmit;
        this.buttonCancel = buttonCancel;
        this.editText = editText;
        this.imageView = imageView;
        // contentLayout is the sixth argument. The last RelativeLayout parameter, buttonLayout, is
        // a separate one.
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.recyclerViewSecond = recyclerViewSecond;
    }
}
