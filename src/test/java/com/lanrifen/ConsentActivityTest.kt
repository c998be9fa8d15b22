package com.lanrifen

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.model.base.BaseResponse
import com.lanrifen.model.consent.Consent
import com.lanrifen.model.consent.ConsentRes
import com.lanrifen.view.consent.ConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {
    @Test
    fun showsTheFirstConsent() {
        val consents = mutableListOf(
            Consent(1, "1", "https://test-api.example/stub/pages/1", "CT01", "F1", true, false),
            Consent(2, "1", "https://test-api.example/stub/pages/2", "CT02", "F2", false, false)
        )
        val intent = Intent(RuntimeEnvironment.getApplication(), ConsentActivity::class.java)
            .putExtra(ConsentRes::class.java.name, ConsentRes(BaseResponse("000", "OK"), consents))
        val activity = Robolectric.buildActivity(ConsentActivity::class.java, intent).setup().get()
        assertEquals("Terms and Conditions", activity.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertEquals(false, activity.findViewById<CheckBox>(R.id.checkBoxConsent).isEnabled)
        assertEquals(false, activity.findViewById<Button>(R.id.btnAccept).isEnabled)
    }
}
