/*
 * Gives each Robolectric test one MainActivity, launched through AppHost.launch the first time
 * controller is read, plus helpers to find, fill and click views and to read the tip. Before each
 * test GameBackend's request log and the Firebase analytics events are emptied, and after it the
 * failures, cuts and delays are reset, so a test sees only its own traffic. click blanks the tip
 * text before clicking and then settles, so tip returns only what that click produced. login
 * stores the account in GameBackend before typing it, so the login succeeds.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import host.AppHost
import host.GameBackend
import java.security.MessageDigest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity started as the launcher starts it (on first use), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val controller by lazy { AppHost.launch() }
    val activity: MainActivity get() = controller.get()
    val prefs get() = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
    val events get() = Firebase.analytics.events
    /**
     * A purchase in the JSON form that callPay takes; PayTest removes gold60 from it to get an
     * empty productId, which the backend refuses.
     */
    val sku = """{"token":"tk","productId":"gold60","info":"cp","productAtm":"6"}"""

    @Before
    fun clearRecords() {
        GameBackend.requests.clear()
        events.clear()
    }

    @After
    fun resetBackend() = GameBackend.reset()

    fun <T : View> view(id: Int, on: Activity = activity): T = on.findViewById(id)

    fun visible(id: Int, on: Activity = activity) = view<View>(id, on).visibility == View.VISIBLE

    fun type(id: Int, text: String, on: Activity = activity) = view<EditText>(id, on).setText(text)

    fun click(id: Int, on: Activity = activity) {
        view<TextView>(R.id.tip_message, on).text = ""
        view<View>(id, on).performClick()
        AppHost.settle()
    }

    /**
     * Gives an empty string while msg_tips is hidden, so old text in a hidden tip never counts.
     */
    fun tip(on: Activity = activity) = if (visible(R.id.msg_tips, on)) view<TextView>(R.id.tip_message, on).text.toString() else ""

    /**
     * Newest logged request whose url contains path; if none matches, last throws
     * NoSuchElementException.
     */
    fun request(path: String) = GameBackend.requests.last { it.url.contains(path) }

    fun login(name: String, password: String) {
        GameBackend.accounts[name] = password
        type(R.id.username, name)
        type(R.id.password, password)
        click(R.id.lv_login)
    }

    /**
     * Upper-case hex with two digits per byte, e.g. byte 0x0A gives "0A"; LoginTest recomputes
     * request signatures with it.
     */
    fun md5Upper(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02X".format(it) }
}

/** What the WebView host hands a client for one request. */
fun webRequest(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = mapOf<String, String>()
}
