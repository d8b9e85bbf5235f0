/*
 * Starts main1 with a url extra and checks its WebView sisn. The page loads. A non-http payment
 * link is overridden and handed to the system as an ACTION_VIEW intent, and after that handoff the
 * next resume finishes the activity. An ordinary https link stays in the WebView, a resume alone
 * does not finish the activity, and guanbiPay closes it.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Main1Test {
    private val page = "https://api.backend.example/pay/green?orderId=B1"
    private val controller = Robolectric.buildActivity(main1::class.java, Intent().putExtra("url", page)).setup()
    private val web get() = controller.get().findViewById<WebView>(R.id.sisn)

    @Test
    fun walletLinkGoesToTheSystemAndThePageClosesOnReturn() {
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        val link = "weixin://wap/pay?prepayid=1"
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, webRequest(link)))
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.dataString)
        assertFalse(controller.get().isFinishing)
        // Pause and resume simulate the return from the external app; only then does the activity
        // finish.
        controller.pause().resume()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun otherLinksStayAndCloseButtonCloses() {
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, webRequest("https://api.backend.example/next")))
        controller.pause().resume()
        assertFalse(controller.get().isFinishing)
        controller.get().findViewById<android.view.View>(R.id.guanbiPay).performClick()
        assertTrue(controller.get().isFinishing)
    }
}
