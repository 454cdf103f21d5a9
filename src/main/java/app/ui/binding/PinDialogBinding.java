/*
 * Binds the PIN screen layout: three buttons, two recovery text fields, a PinView, three
 * RelativeLayout sections, title and subtitle texts and a toolbar. The static inflate creates the
 * tree without a parent and performs sixteen lookups in a fixed order, then casts the root to
 * ConstraintLayout. A null result at any step stops the lookups and throws, naming that ID.
 * Several fields are named differently from their layout IDs, so each lookup below shows which ID
 * fills which field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chaos.view.PinView;

import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R;

public final class PinDialogBinding {

    /**
     * Filled from the buttonSavePin ID. buttonTwo comes from buttonForgotPin, and buttonThree from
     * buttonShowPin.
     */
    @NonNull
    public final AppCompatButton buttonOne;

    @NonNull
    public final AppCompatButton buttonTwo;

    @NonNull
    public final AppCompatButton buttonThree;

    @NonNull
    public final AppCompatEditText editTextRecoveryText;

    @NonNull
    public final AppCompatEditText editTextRecoveryTextForLearnPin;

    /**
     * Filled from the layoutLearnPin ID, not from an ID named containerLayout.
     */
    @NonNull
    public final RelativeLayout containerLayout;

    @NonNull
    public final PinView pinView;

    /**
     * Filled from layoutPinEntry. layoutRight is filled from layoutRecoveryText.
     */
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
     * Seventeen positional parameters with many of the same type. Swapping two AppCompatTextView
     * or RelativeLayout arguments still compiles but mixes up the fields. Follow the order of the
     * call in inflate.
     */
    public PinDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton buttonOne, @NonNull AppCompatButton buttonTwo,
            @NonNull AppCompatButton buttonThree,
            @NonNull AppCompatEditText editTextRecoveryText,
            @NonNull AppCompatEditText editTextRecoveryTextForLearnPin,
            @NonNull RelativeLayout containerLayout,
            @NonNull PinView pinView, @NonNull RelativeLayout layoutLeft,
            @NonNull RelativeLayout layoutRight, @NonNull AppCompatTextView item_title,
            @NonNull AppCompatTextView item_description, @NonNull AppCompatTextView textView,
            @NonNull AppCompatTextView tv_forgot_password, @NonNull AppCompatTextView titleText,
            @NonNull AppCompatTextView subtitleText, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.editTextRecoveryText = editTextRecoveryText;
        this.editTextRecoveryTextForLearnPin = editTextRecoveryTextForLearnPin;
        this.containerLayout = containerLayout;
        this.pinView = pinView;
        this.layoutLeft = layoutLeft;
        this.layoutRight = layoutRight;
        // Only titleText and subtitleText are kept among the text view parameters. They are the
        // thirteenth and fourteenth view arguments after rootView.
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.toolbar = toolbar;
    }

    /**
     * Inflates activity_private_folder_login unattached. buttonOne saves a new PIN with its
     * recovery text, buttonTwo opens the recovery of a forgotten PIN and buttonThree shows it. A
     * missing view throws NullPointerException naming its ID.
     */
    @NonNull
    public static PinDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // The unattached root has no layout parameters from a parent until the caller attaches it,
        // for example with setContentView.
        View root = inflater.inflate(R.layout.activity_private_folder_login, null, false);
        int id;
        // Lookups run top to bottom through all sixteen IDs. For example, if both pinView and
        // toolbar were missing, the error would name pinView because it comes first.
        missingId: {
            // The field names buttonOne to buttonThree do not appear in the layout. To change
            // these buttons, search the layout by the IDs used here.
            id = R.id.buttonSavePin;
            AppCompatButton buttonOne = root.findViewById(id);
            if (buttonOne == null) {
                break missingId;
            }

            id = R.id.buttonForgotPin;
            AppCompatButton buttonTwo = root.findViewById(id);
            if (buttonTwo == null) {
                break missingId;
            }

            id = R.id.buttonShowPin;
            AppCompatButton buttonThree = root.findViewById(id);
            if (buttonThree == null) {
                break missingId;
            }

            id = R.id.editTextRecoveryText;
            AppCompatEditText editTextRecoveryText = root.findViewById(id);
            if (editTextRecoveryText == null) {
                break missingId;
            }

            id = R.id.editTextRecoveryTextForLearnPin;
            AppCompatEditText editTextRecoveryTextForLearnPin = root.findViewById(id);
            if (editTextRecoveryTextForLearnPin == null) {
                break missingId;
            }

            // A RelativeLayout is expected under layoutLearnPin. A view of another class with this
            // ID throws ClassCastException from the generic findViewById, not a null.
            id = R.id.layoutLearnPin;
            RelativeLayout containerLayout = root.findViewById(id);
            if (containerLayout == null) {
                break missingId;
            }

            id = R.id.pinView;
            // PinView is a library view type. The lookup only requires that the view under this ID
            // is a PinView.
            PinView pinView = root.findViewById(id);
            if (pinView == null) {
                break missingId;
            }

            // layoutPinEntry fills the local variable layoutLeft.
            id = R.id.layoutPinEntry;
            RelativeLayout layoutLeft = root.findViewById(id);
            if (layoutLeft == null) {
                break missingId;
            }

            // layoutRecoveryText fills the local variable layoutRight.
            id = R.id.layoutRecoveryText;
            RelativeLayout layoutRight = root.findViewById(id);
            if (layoutRight == null) {
                break missingId;
            }

            // This view and the next three (item_description, textViewLearnPin,
            // tv_forgot_password) are required too: if any is absent, inflate throws.
            id = R.id.item_title;
            AppCompatTextView itemTitle = root.findViewById(id);
            if (itemTitle == null) {
                break missingId;
            }

            id = R.id.item_description;
            AppCompatTextView itemDescription = root.findViewById(id);
            if (itemDescription == null) {
                break missingId;
            }

            id = R.id.textViewLearnPin;
            AppCompatTextView textView = root.findViewById(id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.tv_forgot_password;
            AppCompatTextView tvForgotPassword = root.findViewById(id);
            if (tvForgotPassword == null) {
                break missingId;
            }

            // textViewTitle fills titleText, and textViewSubtitle below fills subtitleText.
            id = R.id.textViewTitle;
            AppCompatTextView titleText = root.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.textViewSubtitle;
            AppCompatTextView subtitleText = root.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = root.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The four text views found between layoutRight and titleText fill the item_title,
            // item_description, textView and tv_forgot_password parameters, in that order.
            return new PinDialogBinding((ConstraintLayout) root, buttonOne, buttonTwo, buttonThree,
                    editTextRecoveryText, editTextRecoveryTextForLearnPin, containerLayout, pinView,
                    layoutLeft, layoutRight, itemTitle, itemDescription, textView, tvForgotPassword,
                    titleText, subtitleText, toolbar);
        }
        // The name is resolved from id, which still holds the ID whose lookup failed, so the
        // message points straight at the layout entry to check.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
