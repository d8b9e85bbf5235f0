/*
 * Checks what launch leaves behind: a fullscreen window, every line timed, the times shown in
 * jiedian, baseUrl taken from configServer of the fastest line, and the results posted once with
 * rate 6. controller is lazy, so delays and failures set before activity is first read shape the
 * launch's own race.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.fastjson.JSON
import host.GameBackend
import java.net.URLDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StartTest : AppTestBase() {
    @Test
    fun startTimesEveryLineChoosesTheFastestAndUploadsTheResults() {
        assertTrue((activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
        val urls = GameBackend.requests.map { it.url }
        assertTrue(urls.contains("https://lt.node-a.example/Android/PingTest/getUnixTime"))
        assertTrue(urls.contains("http://203.0.113.11/svunix.php"))
        val lines = view<TextView>(R.id.jiedian).text.toString()
        listOf("SG", "CN", "US", "EP").forEach { assertTrue(lines, Regex("\\b$it:\\d+ms").containsMatchIn(lines)) }
        // SV lines are timed (the svunix.php request above) but left out of jiedian.
        assertFalse(lines.contains("SV"))
        assertEquals(activity.configServer[activity.minTimeAr], activity.baseUrl)
        val upload = request("https://lt.${activity.baseUrl}/Android/PingTest/postJsonData")
        assertEquals("6", upload.form["rate"])
        // The json field is URL-encoded, and its keys must be exactly configServer's keys, one
        // entry per line.
        assertEquals(activity.configServer.keys, JSON.parseObject(URLDecoder.decode(upload.form["json"], "UTF-8")).keys)
        assertTrue(GameBackend.ratings.containsKey(activity.upId.toString()))
        assertFalse(visible(R.id.lvduloadingView))
        assertFalse(visible(R.id.jiedian))
        assertTrue(view<View>(R.id.lv_login).hasOnClickListeners())
    }

    @Test
    fun selectionIgnoresSvLinesAndCountsLinesWithoutAnswer() {
        GameBackend.delays["lt.node-a.example"] = 1500
        GameBackend.delays["lt.node-c.example"] = 1500
        GameBackend.delays["lt.node-e.example"] = 600
        GameBackend.failing += "lt.node-b.example"
        // With node-a and node-c delayed 1.5 s, node-b dropped and node-e delayed 0.6 s, EP wins,
        // and its server is node-e.example.
        assertEquals("EP", activity.minTimeAr)
        assertEquals("node-e.example", activity.baseUrl)
        assertTrue(view<TextView>(R.id.jiedian).text.contains("CN:无网络"))
        // A line without an answer is recorded as 99999, and jiedian shows it without a time.
        assertEquals("99999", activity.configServerUnix["CN"])
        // EPSV answered faster than the winning time yet did not win, so SV lines take no part in
        // the choice.
        assertTrue(activity.configServerUnix["EPSV"]!!.toInt() < activity.minTime)
        assertFalse(visible(R.id.lvduloadingView))
    }

    @Test
    fun linesAnsweringOneAfterAnotherSelectUploadAndVerifyOnce() {
        listOf("node-c" to 1500L, "node-a" to 2000L, "node-b" to 2500L, "node-e" to 3000L).forEach {
            GameBackend.delays["lt.${it.first}.example"] = it.second
        }
        GameBackend.orders["P1"] = GameBackend.Order(System.currentTimeMillis() / 1000)
        GameBackend.markPaid("P1")
        // Written through the application context before activity is read, so the order check made
        // during launch finds P1.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit().putString("orderInfo", "P1_6.0").commit()
        assertEquals("US", activity.minTimeAr)
        // Answers arriving between 1.5 s and 3 s apart must still lead to one upload and one order
        // check, not one per answer.
        assertEquals(1, GameBackend.requests.count { it.url.endsWith("/Android/PingTest/postJsonData") })
        assertEquals(1, GameBackend.requests.count { it.url.endsWith("/Android/Google/verifyOrder") })
        assertEquals(1, events.count { it.first == "purchase" })
    }

    @Test
    fun uploadWithoutAnswerHidesTheOverlayAndTellsOfTheNetwork() {
        GameBackend.failing += "/Android/PingTest/postJsonData"
        assertFalse(visible(R.id.lvduloadingView))
        assertEquals("网络连接错误", tip())
        assertEquals(0, activity.upId)
    }
}
