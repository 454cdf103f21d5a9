package app.ui.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chaos.view.PinView;

/**
 * Views of the PIN dialog layout. Each field is final and is assigned once, from the constructor
 * argument of the same name.
 */
public final class PinDialogBinding {

    @NonNull
    public final AppCompatButton buttonOne;

    @NonNull
    public final AppCompatButton buttonTwo;

    @NonNull
    public final AppCompatButton buttonThree;

    @NonNull
    public final AppCompatEditText editTextFirst;

    @NonNull
    public final AppCompatEditText editTextSecond;

    @NonNull
    public final RelativeLayout containerLayout;

    @NonNull
    public final PinView pinView;

    @NonNull
    public final RelativeLayout layoutLeft;

    @NonNull
    public final RelativeLayout layoutRight;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView titleText;

    /**
     * This takes seventeen arguments, with runs of the same type: three buttons, two edit texts
     * and six text views. The compiler accepts any reordering within those runs, so calls must
     * keep the signature order or fields bind to the wrong views.
     */
    public PinDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton buttonOne, @NonNull AppCompatButton buttonTwo,
            @NonNull AppCompatButton buttonThree, @NonNull AppCompatEditText editTextFirst,
            @NonNull AppCompatEditText editTextSecond, @NonNull RelativeLayout containerLayout,
            @NonNull PinView pinView, @NonNull RelativeLayout layoutLeft,
            @NonNull RelativeLayout layoutRight, @NonNull AppCompatTextView item_title,
            @NonNull AppCompatTextView item_description, @NonNull AppCompatTextView textView,
            @NonNull AppCompatTextView tv_forgot_password, @NonNull AppCompatTextView titleText,
            @NonNull AppCompatTextView subtitleText, @NonNull Toolbar toolbar) {
        // No argument is checked for null before it is stored.
        this.rootView = rootView;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.editTextFirst = editTextFirst;
        this.editTextSecond = editTextSecond;
        this.containerLayout = containerLayout;
        this.pinView = pinView;
        this.layoutLeft = layoutLeft;
        this.layoutRight = layoutRight;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.toolbar = toolbar;
    }
}
