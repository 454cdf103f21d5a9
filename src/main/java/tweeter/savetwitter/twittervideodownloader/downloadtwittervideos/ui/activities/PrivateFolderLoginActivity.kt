package tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import app.media.util.PrefsHolder
import app.splash.ClosePinActivityListener
import app.splash.PinRecoveryClickListener
import app.splash.SavePinClickListener
import app.splash.ShowRecoveryFieldsListener
import app.ui.binding.PinDialogBinding
import app.ui.util.showKeyboard
import tweeter.savetwitter.twittervideodownloader.downloadtwittervideos.R

/**
 * The PIN lock of the private folder. With no PIN stored (or with action "change_pin") a new PIN
 * is typed twice, then saved with a recovery text; otherwise the stored PIN opens the private
 * files. A forgotten PIN is shown again for the right recovery text.
 */
class PrivateFolderLoginActivity : AppCompatActivity() {

    lateinit var binding: PinDialogBinding

    /** The new PIN, once typed twice; SavePinClickListener stores it. */
    @JvmField
    var pin: String = ""

    /** "change_pin" when opened to change the PIN. */
    var action: String? = null

    private var firstPin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PinDialogBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener(ClosePinActivityListener(this))
        action = intent.getStringExtra("action")

        binding.buttonOne.setOnClickListener(SavePinClickListener(this))
        binding.buttonTwo.setOnClickListener(ShowRecoveryFieldsListener(this))
        binding.buttonThree.setOnClickListener(PinRecoveryClickListener(this))
        binding.pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == binding.pinView.itemCount) {
                    onPinTyped(s.toString())
                }
            }
        })
        retryLogin()
    }

    private fun storedPin(): String? = PrefsHolder.prefs.getString("private_folder_pin", null)

    private fun settingPin(): Boolean = action == "change_pin" || storedPin() == null

    /** Back to typing the PIN from the start, with the keyboard open. */
    fun retryLogin() {
        firstPin = null
        binding.containerLayout.visibility = View.GONE
        binding.layoutRight.visibility = View.GONE
        binding.layoutLeft.visibility = View.VISIBLE
        // Recovery is offered only when there is a PIN to recover.
        binding.buttonTwo.visibility = if (settingPin()) View.GONE else View.VISIBLE
        binding.titleText.setText(if (settingPin()) R.string.splash_pin_set_title else R.string.splash_pin_enter_title)
        binding.pinView.setText("")
        autoOpenPinViewKeyboard(binding.pinView)
    }

    private fun onPinTyped(typed: String) {
        if (!settingPin()) {
            if (typed == storedPin()) {
                startActivity(Intent(this, PrivateFolderDownloadedFilesActivity::class.java))
                finish()
            } else {
                Toast.makeText(this, getString(R.string.splash_pin_wrong), Toast.LENGTH_SHORT).show()
                binding.pinView.setText("")
            }
            return
        }
        val first = firstPin
        if (first == null) {
            firstPin = typed
            binding.titleText.setText(R.string.splash_pin_confirm_title)
            binding.pinView.setText("")
        } else if (first == typed) {
            // Both entries agree: the recovery text is asked for next, then SavePinClickListener saves.
            pin = typed
            binding.layoutLeft.visibility = View.GONE
            binding.layoutRight.visibility = View.VISIBLE
            binding.titleText.setText(R.string.splash_pin_recovery_title)
            autoOpenPinViewKeyboard(binding.editTextRecoveryText)
        } else {
            Toast.makeText(this, getString(R.string.splash_pin_mismatch), Toast.LENGTH_SHORT).show()
            retryLogin()
        }
    }

    /** Focuses [editText] and opens the soft keyboard for it. */
    fun autoOpenPinViewKeyboard(editText: AppCompatEditText) {
        showKeyboard(editText)
    }
}
