/*
 * Checks that every backend call from MainActivity and RegisterActivity hides the lvduloadingView
 * overlay and shows the network-error tip when the connection drops or the body breaks off. It
 * also checks that slow bodies are read off the main thread. Entries in GameBackend.failing, cut
 * and delays are matched as substrings of the full request URL, so each path names one endpoint.
 * noAnswer and slowAnswer remove their entry afterwards, so the next step in the same test gets
 * answered.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.app.Activity
import android.view.View
import com.android.billingclient.api.BillingClient
import host.AppHost
import host.GameBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class NetworkFailureTest : AppTestBase() {
    private fun noAnswer(path: String, on: Activity = activity, action: () -> Unit) {
        GameBackend.failing += path
        action()
        assertFalse(path, visible(R.id.lvduloadingView, on))
        assertEquals(path, "网络连接错误", tip(on))
        GameBackend.failing -= path
    }

    @Test
    fun everyRequestWithoutAnswerHidesTheOverlayAndTellsOfTheNetwork() {
        noAnswer("/Android/Google/pay") { activity.callPay(sku); click(R.id.googlePay) }
        noAnswer("/pay_paypal.php") { activity.callPay(sku); click(R.id.paypelPay) }
        noAnswer("/Home/Belief/add") { activity.callPay(sku); click(R.id.weiPayxin) }
        // PayTest shows the billing flow cancelled without payNextFlow; with it the purchase goes
        // through and reaches /pay.php, the request made to fail here.
        noAnswer("/pay.php") { BillingClient.payNextFlow(); activity.callPay(sku); click(R.id.googlePay) }
        noAnswer("/Home/Login/getName") { click(R.id.lv_login) }
        noAnswer("/Home/Login/login") { login("fay", "pass6") }
        // The login itself is answered, so what fails is the /Android/index/index request that
        // follows it.
        noAnswer("/Android/index/index") { login("fay", "pass6") }
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        noAnswer("/Home/Login/postRegister", register) {
            type(R.id.username_register, "gus", register)
            type(R.id.password_register, "pass7", register)
            click(R.id.goto_register, register)
        }
    }

    @Test
    fun answerBreakingOffIsANetworkFailure() {
        GameBackend.cut += "/Home/Login/login"
        login("jay", "pass10")
        assertFalse(visible(R.id.lvduloadingView))
        assertEquals("网络连接错误", tip())
    }

    /**
     * Runs [action] while [path]'s answer body comes 1 s after its headers, and the main looper
     * until the app settles. No pass of the looper may take half of that: the answer is read before
     * its runnable is posted, not on the main thread.
     */
    private fun slowAnswer(path: String, action: () -> Unit) {
        GameBackend.delays[path] = 1000
        action()
        val longest = AppHost.settle()
        assertTrue("$path: the main thread waited $longest ms", longest < 500)
        GameBackend.delays -= path
    }

    @Test
    fun slowAnswersAreReadOffTheMainThread() {
        // performClick without click's settle, so slowAnswer's own settle measures every looper
        // pass that follows.
        val press = { id: Int -> view<View>(id).performClick() }
        slowAnswer("/Android/PingTest/postJsonData") { activity.uploadServerUnix(4) }
        slowAnswer("/Home/Login/getName") { press(R.id.lv_login) }
        GameBackend.accounts["hal"] = "pass8"
        type(R.id.username, "hal")
        type(R.id.password, "pass8")
        slowAnswer("/Home/Login/login") { press(R.id.lv_login) }
        // Pressing login again gets a quick login answer and then reaches the index request, which
        // is the one delayed this time.
        slowAnswer("/Android/index/index") { press(R.id.lv_login) }
        slowAnswer("/Android/Google/pay") { activity.callPay(sku); press(R.id.googlePay) }
        slowAnswer("/pay_paypal.php") { activity.callPay(sku); press(R.id.paypelPay) }
        slowAnswer("/Home/Belief/add") { activity.callPay(sku); press(R.id.weiPayxin) }
        // The delay key keeps the ?v=1 query because matching runs over the whole URL, query
        // included.
        slowAnswer("/pay.php?v=1") { BillingClient.payNextFlow(); activity.callPay(sku); press(R.id.googlePay) }
        slowAnswer("/Android/Google/verifyOrder") { activity.queryOrderInfo() }
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(R.id.username_register, "ivy", register)
        type(R.id.password_register, "pass9", register)
        slowAnswer("/Home/Login/postRegister") { view<View>(R.id.goto_register, register).performClick() }
        assertTrue(register.isFinishing)
    }

    @Test
    fun verifyingAnUnknownOrderShowsTheServersRefusal() {
        activity.callPay(sku)
        click(R.id.googlePay)
        GameBackend.orders.remove(activity.payWinInfo["orderId"])
        // Verifies an order the backend has forgotten, so /pay.php refuses it; the tip must carry
        // the server's own message rather than the network error.
        activity.yanzhengzhifu("{}", "unsigned")
        AppHost.settle()
        assertEquals("订单不存在", tip())
        assertFalse(visible(R.id.lvduloadingView))
    }
}
