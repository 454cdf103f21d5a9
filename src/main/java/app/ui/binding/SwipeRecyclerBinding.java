/*
 * Holds a list, a pull-to-refresh container and an empty-state text from a ConstraintLayout
 * layout. There is no inflate, so the creator finds the views and passes them in, and getRoot
 * returns the root to attach.
 */
package app.ui.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRecyclerBinding {

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * A SwipeRefreshLayout. Its refresh listener and indicator state are managed by the code using
     * this binding.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final AppCompatTextView emptyText;
    @NonNull
    public final ConstraintLayout rootView;

    public SwipeRecyclerBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull AppCompatTextView emptyText) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.emptyText = emptyText;
    }

    /**
     * Returns the stored root; no lookup happens here.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
