// Stand-in for the Android device that runs the example host app: starts the stand-in API, opens
// example/HostActivity under Robolectric, follows it to the first SDK screen it starts, prints that
// screen and its title, and ends. Run by the README's start command (-Dtest=ExampleHost).
package stubs.host

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.ccpp.gacsdk.R
import com.lanrifen.example.HostActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        StubServer.start()
        ShadowLog.stream = System.out
        Device.prepare()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        var next: Intent? = null
        if (!Device.waitFor { shadowOf(host).nextStartedActivity?.also { next = it } != null }) {
            println("No SDK screen opened.")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next!!.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().get()
        println("SDK screen showing: ${screenClass.simpleName}, title: " +
            screen.findViewById<TextView>(R.id.titleTextView).text)
    }
}
