/*
 * Checks the payment paths that callPay opens with the shared sku: which accounts see the
 * payChannel chooser, how each channel's order is requested, and how pending orders are verified
 * and logged. Pending orders are kept in prefs under orderInfo as orderId_amount entries joined by
 * |, e.g. <id>_6.0 for the sku's productAtm 6. queryOrderInfo sends every id to verifyOrder.
 * purchaseEvents matches "urchase", so it catches both FirstPurchase and purchase.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import com.android.billingclient.api.BillingClient
import host.AppHost
import host.GameBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PayTest : AppTestBase() {
    private val now get() = System.currentTimeMillis() / 1000

    private fun purchaseEvents() = events.map { it.first }.filter { it.contains("urchase") }

    private fun pay(channel: Int) {
        activity.callPay(sku)
        click(channel)
    }

    private fun assertPaymentPageOpens(page: String) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(main1::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("url")!!, intent.getStringExtra("url")!!.startsWith(page))
        assertFalse(visible(R.id.lvduloadingView))
    }

    @Test
    fun oldOrNoAccountSeesTheChannelsNewAccountGoesToGooglePlay() {
        activity.callPay(sku)
        assertTrue(visible(R.id.payChannel))
        click(R.id.guanbiImage)
        assertFalse(visible(R.id.payChannel))

        // Registered 3599 s ago, just under an hour: callPay skips the chooser and goes straight
        // to the /Android/Google/pay order request.
        prefs.edit().putLong("registerTime", now - 3599).commit()
        activity.callPay(sku)
        AppHost.settle()
        assertFalse(visible(R.id.payChannel))
        assertEquals("gold60", request("/Android/Google/pay").form["productId"])

        // At 3601 s, just past an hour, the chooser is back, so the cut-off lies between the two
        // values.
        prefs.edit().putLong("registerTime", now - 3601).commit()
        activity.callPay(sku)
        assertTrue(visible(R.id.payChannel))
    }

    @Test
    fun googlePlayUnpaidIsCancelledPaidIsVerified() {
        pay(R.id.googlePay)
        assertEquals("取消支付", tip())
        assertFalse(visible(R.id.lvduloadingView))
        val first = activity.payWinInfo["orderId"]!!
        // The order is saved before the result is known, so even a cancelled flow leaves
        // <orderId>_6.0 to be verified later.
        assertEquals("${first}_6.0", prefs.getString("orderInfo", ""))
        assertFalse(GameBackend.orders.getValue(first).paid)

        BillingClient.payNextFlow()
        pay(R.id.googlePay)
        assertEquals("支付成功", tip())
        val verify = request("/pay.php?v=1")
        // The verify host depends on the line: CN verifies against configGameUrl["SG"], every
        // other line against baseUrl.
        val host = if (activity.minTimeAr == "CN") activity.configGameUrl["SG"] else activity.baseUrl
        assertEquals("https://sdk.$host/pay.php?v=1", verify.url)
        assertTrue(verify.form["originalJson"]!!.contains("gold60_ldcq"))
        assertTrue(GameBackend.orders.getValue(activity.payWinInfo["orderId"]!!).paid)
    }

    @Test
    fun paypalAndXsollaOpenTheirPaymentPages() {
        pay(R.id.paypelPay)
        assertEquals(activity.payWinInfo["orderId"], request("/pay_paypal.php").form["orderId"])
        assertPaymentPageOpens("https://api.backend.example/pay/paypal?orderId=${activity.payWinInfo["orderId"]}")
        assertEquals("${activity.payWinInfo["orderId"]}_6.0", prefs.getString("orderInfo", ""))

        pay(R.id.xsaPay)
        assertPaymentPageOpens("https://api.backend.example/pay/xsolla?")
    }

    @Test
    fun wechatAndAlipayOpenTheirPaymentPages() {
        pay(R.id.weiPayxin)
        assertPaymentPageOpens("https://api.backend.example/pay/green?")
        assertEquals(1, prefs.getString("orderInfo", "")!!.split("|").size)

        pay(R.id.aPayli)
        assertPaymentPageOpens("https://api.backend.example/pay/blue?")
        assertEquals(2, prefs.getString("orderInfo", "")!!.split("|").size)
    }

    @Test
    fun refusedOrderHidesTheOverlayAndShowsWhy() {
        for (channel in listOf(R.id.googlePay, R.id.weiPayxin)) {
            // Removing gold60 leaves an empty productId, which the backend refuses on both order
            // endpoints.
            activity.callPay(sku.replace("gold60", ""))
            click(channel)
            assertEquals("商品不存在", tip())
            assertFalse(visible(R.id.lvduloadingView))
        }
    }

    @Test
    fun pendingPaidOrderIsLoggedAsPurchaseAndDropped() {
        pay(R.id.googlePay)
        GameBackend.markPaid(activity.payWinInfo["orderId"]!!)
        activity.queryOrderInfo()
        AppHost.settle()
        assertEquals(listOf("FirstPurchase", "purchase"), purchaseEvents())
        // The verifyOrder answer carries no amount, so the 6.0 value has to come from the stored
        // orderInfo entry.
        assertEquals(6.0, events.last().second.getDouble("value"), 0.0)
        assertEquals("", prefs.getString("orderInfo", null))
        assertEquals(1, prefs.getInt("firstPurchase", 0))
    }

    @Test
    fun pendingOrdersRules() {
        val created = now
        // X1 is 200 s old and stays unpaid, W1 is new and unpaid, and Z1 is never created, so the
        // server does not know it.
        listOf("P1" to created, "P2" to created, "X1" to created - 200, "W1" to created).forEach {
            GameBackend.orders[it.first] = GameBackend.Order(it.second)
        }
        GameBackend.markPaid("P1")
        GameBackend.markPaid("P2")
        prefs.edit().putString("orderInfo", "P1_6.0|P2_30.0|X1_6.0|W1_12.0|Z1_1.0").commit()
        activity.queryOrderInfo()
        AppHost.settle()
        assertEquals("P1,P2,X1,W1,Z1", request("/Android/Google/verifyOrder").form["orderId"])
        assertEquals(listOf("FirstPurchase", "purchase", "purchase"), purchaseEvents())
        // P1 and P2 are paid, giving FirstPurchase then purchase, purchase. X1 is unpaid and 200 s
        // old, so it is dropped without an event. W1, unpaid but new, and Z1, absent from the
        // answer, are kept.
        assertEquals("W1_12.0|Z1_1.0", prefs.getString("orderInfo", null))

        events.clear()
        GameBackend.markPaid("W1")
        activity.queryOrderInfo()
        AppHost.settle()
        // W1, now paid, yields only purchase because the first purchase was already logged; Z1 is
        // still kept.
        assertEquals(listOf("purchase"), purchaseEvents())
        assertEquals("Z1_1.0", prefs.getString("orderInfo", null))
    }
}
