/*
 * Walks the user through the consent documents passed in the launching intent, one at a time. Each
 * document loads in a WebView, with the title and checkbox text chosen by its type. The checkbox
 * unlocks only after the page is scrolled near its end, and ticking it enables Accept. Accept or
 * Decline stores the choice in acceptFlag, advances indexConsent and resets the checkbox. After
 * the last document, the list is saved to SessionHelper.consents and passed to SignUpActivity.
 */
package com.lanrifen.view.consent

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.ccpp.gacsdk.R
import com.lanrifen.customView.CustomAppBarView
import com.lanrifen.helper.SessionHelper
import com.lanrifen.model.base.BaseActivity
import com.lanrifen.model.consent.Consent
import com.lanrifen.model.consent.ConsentRes
import com.lanrifen.view.register.signup.SignUpActivity
import java.io.IOException

class ConsentActivity : BaseActivity(), View.OnClickListener {

    private lateinit var webView: WebView
    private lateinit var checkBoxConsent: CheckBox;
    private lateinit var customAppBar: CustomAppBarView
    private lateinit var btnAccept : Button
    private lateinit var btnDecline : Button
    /**
     * Position of the document on screen; equals the list size once every document has been
     * answered.
     */
    private var indexConsent = 0;
    /**
     * Read from the intent extra keyed by the ConsentRes class name; stays null when the extra is
     * absent.
     */
    private var consentObject: ConsentRes? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)


        // Initialize WebView
        webView = findViewById(R.id.webview)
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()


        // Initialize Views
        checkBoxConsent = findViewById(R.id.checkBoxConsent)
        // Stays locked until the scroll listener sees the reader near the end of the document.
        checkBoxConsent.setEnabled(false);

        btnAccept = findViewById(R.id.btnAccept)

        btnDecline = findViewById(R.id.btnDecline)

        customAppBar = findViewById(R.id.customAppBar)


        // OnClick Custom App Bar
        customAppBar.setOnBackButtonClickListener {
            finish()
        }

        // Button Accept and Decline
        btnAccept.isEnabled = false;
        // Accept starts disabled with the second_button look; the checkbox listener later switches
        // both together.
        btnAccept.background = ContextCompat.getDrawable(this, R.drawable.second_button)
        btnAccept.setOnClickListener(this)
        btnDecline.setOnClickListener(this)

        try {
            // From Android 13 (TIRAMISU) the typed overload is used; older versions fall back to
            // the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                consentObject = intent.getParcelableExtra(ConsentRes::class.java.name, ConsentRes::class.java)
            }else{
                consentObject = intent.getParcelableExtra<ConsentRes>(ConsentRes::class.java.name)
            }
            if (consentObject != null) {
                // Shows the first document. If there is no extra, nothing loads and both buttons
                // only log an error.
                setData(consentObject!!.consentList[indexConsent])
            }
        }
        catch (e: IOException) {
            e.printStackTrace()
        }


        // Set listen checkbox
        checkBoxConsent.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                btnAccept.isEnabled = true;
                btnAccept.background = ContextCompat.getDrawable(this, R.drawable.primary_button)
            }else{
                btnAccept.isEnabled = false;
                btnAccept.background = ContextCompat.getDrawable(this, R.drawable.second_button)
            }
        }


        // Detect when webview is scrolled to bottom
        webView.viewTreeObserver.addOnScrollChangedListener {
            // contentHeight is multiplied by scale to get the same units as scrollY.
            val contentHeight = (webView.contentHeight * webView.scale).toInt()

            val scrollY = webView.scrollY
            // Unlocks once the view's bottom is within half a view height of the end. For example,
            // with height 1000 and content 5000, it unlocks at scrollY 3500. Once enabled, it
            // stays enabled until handleConsentAction locks it again.
            if (scrollY + (webView.height * 1.5) >= contentHeight) {
                checkBoxConsent.isEnabled = true;
            }
        }
    }

    /**
     * Loads the document's link and takes the app bar title and checkbox text from consentType.
     */
    private fun setData(consent: Consent) {
        customAppBar.setTitle(getTitle(consent.consentType))
        val consentUrl = consent.consentLink
        webView.loadUrl(consentUrl)
        checkBoxConsent.text = getTitleCheckBox(consent.consentType)
    }

    /**
     * Forwards the same object whose acceptFlag values were just set; this activity is not
     * finished here.
     */
    private fun sentDataConsent(consentObject: ConsentRes) {
        SessionHelper.consents = consentObject.consentList
        val intent = Intent(this, SignUpActivity::class.java)
        intent.putExtra(ConsentRes::class.java.name, consentObject)
        startActivity(intent)
    }

    override fun onClick(view: View?) {
        // Both buttons route to handleConsentAction; any other view is ignored.
        when (view!!.id) {
            R.id.btnAccept -> handleConsentAction(true)
            R.id.btnDecline -> handleConsentAction(false)
        }
    }

    private fun handleConsentAction(isAccepted: Boolean) {
        if (consentObject != null) {
            // Stops clicks after the last document from indexing past the list.
            if (indexConsent < consentObject!!.consentList.size) {
                consentObject!!.consentList[indexConsent].acceptFlag = isAccepted
                indexConsent++
                checkBoxConsent.isEnabled = false;
                // Unchecking fires the checkbox listener, which disables Accept again for the next
                // document.
                checkBoxConsent.isChecked = false;
                // With three consents, the third answer makes indexConsent 3, so the data is sent
                // instead of loading another page.
                if (indexConsent < consentObject!!.consentList.size) {
                    setData(consentObject!!.consentList[indexConsent])
                } else {
                    sentDataConsent(consentObject!!)
                }
            }

        }else{
            Log.e("GACSDK","Consent object is null")
        }
    }

    private fun getTitle(consentType: String):String{
        // Any unknown type falls back to the CT01 title.
        return when(consentType){
            "CT01"-> "Terms and Conditions"
            "CT02"-> "Privacy Policy"
            "CT03"-> "Terms & Conditions for Physical Card"
            "CT04"-> "Marketing & Consent"
            else -> "Terms and Conditions"
        }
    }

    private fun getTitleCheckBox(consentType: String):String{
        // Any unknown type falls back to the CT01 checkbox text.
        return when(consentType){
            "CT01"-> "I accept all of Terms & Conditions with easyCard"
            "CT02"-> "I accept for the Privacy Policy with easyCard"
            "CT03"-> "I accept the Terms & Conditions for Physical Card with easyCard"
            "CT04"-> "I accept the Marketing & Consent with easyCard"
            else -> "I accept all of Terms & Conditions with easyCard"
        }
    }

}
