package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.app.Activity
import com.android.billingclient.api.BillingClient
import host.AppHost
import host.GameBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        noAnswer("/pay.php") { BillingClient.payNextFlow(); activity.callPay(sku); click(R.id.googlePay) }
        noAnswer("/Home/Login/getName") { click(R.id.lv_login) }
        noAnswer("/Home/Login/login") { login("fay", "pass6") }
        noAnswer("/Android/index/index") { login("fay", "pass6") }
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        noAnswer("/Home/Login/postRegister", register) {
            type(R.id.username_register, "gus", register)
            type(R.id.password_register, "pass7", register)
            click(R.id.goto_register, register)
        }
    }

    @Test
    fun verifyingAnUnknownOrderShowsTheServersRefusal() {
        activity.callPay(sku)
        click(R.id.googlePay)
        GameBackend.orders.remove(activity.payWinInfo["orderId"])
        activity.yanzhengzhifu("{}", "unsigned")
        AppHost.settle()
        assertEquals("订单不存在", tip())
        assertFalse(visible(R.id.lvduloadingView))
    }
}
