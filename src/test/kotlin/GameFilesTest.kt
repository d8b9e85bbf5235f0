/*
 * Calls the game WebView's client directly to see which CDN requests are served from local assets.
 * A script, an image, or a manifest whose v query matches must come back with its MIME type. A
 * manifest with another v, a missing file, or the same path on another CDN host gives null, which
 * leaves the WebView to load it itself.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GameFilesTest : AppTestBase() {
    private fun intercept(path: String, cdn: String = "https://cdn-us.assets.example/"): android.webkit.WebResourceResponse? {
        // The line is set by hand, so the served paths do not depend on which line won the timing
        // at launch.
        activity.minTimeAr = "US"
        val web = view<WebView>(R.id.lv_game_view)
        return shadowOf(web).webViewClient.shouldInterceptRequest(web, webRequest(cdn + path))
    }

    @Test
    fun scriptIsServedFromAssets() {
        val response = intercept("zlzz20190513/js/Main-Game.js?v=2")!!
        assertEquals("application/javascript", response.responseHeaders["Content-Type"])
        assertEquals("var game = 1;\n", response.data.readBytes().decodeToString())
    }

    @Test
    fun imagesManifestVersionsAndFallback() {
        assertEquals("image/png", intercept("zlzz20190513/img/LOGO.png")!!.mimeType)
        val manifest = intercept("zlzz20190513/config1.32685.1.json?v=20210302192302")!!
        assertEquals("application/json", manifest.responseHeaders["Content-Type"])
        assertNull(intercept("zlzz20190513/config1.32685.1.json?v=20200101000000"))
        assertNull(intercept("zlzz20190513/js/missing.js"))
        assertNull(intercept("zlzz20190513/js/Main-Game.js", "https://cdn-sg.assets.example/"))
    }
}
