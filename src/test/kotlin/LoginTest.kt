/*
 * Drives the login screen against GameBackend and checks what each path leaves behind: the tip,
 * the userData JSON saved in prefs, loginDetail, the Firebase login or sign_up event, and the URL
 * loaded into lv_game_view. Logins go to lt.<baseUrl>/Home/Login/login. An empty field instead
 * fetches a quick account from getName, while zhijiejinru sends nothing until both fields are
 * filled. A RegisterActivity account reappears on the login screen at the next resume. The last
 * test recomputes each request's MD5 sign from its form.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.fastjson.JSON
import host.AppHost
import host.GameBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTestBase() {
    /**
     * lastLoadedUrl is null until a URL loads; mapping it to "" lets a failed login assert that
     * nothing was loaded.
     */
    private val gameUrl get() = shadowOf(view<WebView>(R.id.lv_game_view)).lastLoadedUrl ?: ""

    /**
     * The host must be configGameUrl of the chosen line, e.g. configGameUrl["US"] when minTimeAr
     * is US, and the query must end in &t= followed by digits.
     */
    private fun assertGameLoaded() =
        assertTrue(gameUrl, Regex("https://${activity.configGameUrl[activity.minTimeAr]}/index\\.html\\?.*&t=\\d+").matches(gameUrl))

    @Test
    fun loginWithAccountSavesItAndLoadsTheGameOnTheChosenLine() {
        GameBackend.accounts["ann"] = "pass1"
        type(R.id.username, "ann")
        type(R.id.password, "wrong")
        click(R.id.lv_login)
        assertEquals("账号或密码错误", tip())
        assertFalse(visible(R.id.lvduloadingView))
        assertEquals("", gameUrl)

        login("ann", "pass1")
        assertEquals("https://lt.${activity.baseUrl}/Home/Login/login", request("/Home/Login/login").url)
        assertEquals(mapOf("userName" to "ann", "passWord" to "pass1"), JSON.parseObject(prefs.getString("userData", "")))
        assertEquals("ann", JSON.parseObject(activity.loginDetail).getJSONObject("message")["username"])
        assertGameLoaded()
        assertTrue(events.any { it.first == "login" })
    }

    @Test
    fun loginWithAnEmptyFieldGetsAQuickAccount() {
        click(R.id.lv_login)
        val saved = JSON.parseObject(prefs.getString("userData", ""))
        // The saved password must equal the one getName handed out for that name, so the app kept
        // the server's pair exactly.
        assertEquals(GameBackend.accounts[saved["userName"]], saved["passWord"])
        assertEquals("2", request("/Home/Login/getName").form["eventType"])
        assertGameLoaded()
        assertTrue(events.any { it.first == "sign_up" })
    }

    @Test
    fun directEnterLogsInOrAsksForBothFields() {
        type(R.id.username, "bob")
        click(R.id.zhijiejinru)
        assertEquals("用户名密码不能为空", tip())
        assertTrue(GameBackend.requests.none { it.url.contains("/Home/Login/") })

        GameBackend.accounts["bob"] = "pass2"
        type(R.id.password, "pass2")
        click(R.id.zhijiejinru)
        assertEquals("bob", request("/Home/Login/login").form["username"])
        assertGameLoaded()
    }

    @Test
    fun registerKeepsTheNewAccountAndTheLoginScreenShowsIt() {
        click(R.id.lv_register)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        val register = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        click(R.id.goto_register, register)
        assertEquals("用户名密码不能为空", tip(register))

        GameBackend.accounts["taken"] = "x"
        type(R.id.username_register, "taken", register)
        type(R.id.password_register, "pass3", register)
        click(R.id.goto_register, register)
        assertEquals("用户名已存在", tip(register))
        assertFalse(register.isFinishing)

        type(R.id.username_register, "cat", register)
        click(R.id.goto_register, register)
        assertTrue(register.isFinishing)
        assertEquals("pass3", GameBackend.accounts["cat"])
        // The login fields show the new account only after this pause and resume, the same steps
        // as returning from RegisterActivity.
        controller.pause().resume()
        assertEquals("cat", view<EditText>(R.id.username).text.toString())
        assertEquals("pass3", view<EditText>(R.id.password).text.toString())
    }

    @Test
    fun eyeShowsAndHidesThePassword() {
        click(R.id.imageEye)
        assertTrue(view<EditText>(R.id.password).transformationMethod is HideReturnsTransformationMethod)
        assertEquals(R.drawable.eye, shadowOf(view<ImageView>(R.id.imageEye).drawable).createdFromResId)
        click(R.id.imageEye)
        assertTrue(view<EditText>(R.id.password).transformationMethod is PasswordTransformationMethod)
        assertEquals(R.drawable.closeeye, shadowOf(view<ImageView>(R.id.imageEye).drawable).createdFromResId)
    }

    @Test
    fun gameAskingForTheLoginGetsItAndThenTheFeedbackPrompt() {
        login("dan", "pass4")
        activity.callLogin()
        val web = shadowOf(view<WebView>(R.id.lv_game_view))
        assertEquals("javascript:h5_loginCallBack(${activity.loginDetail})", web.lastEvaluatedJavascript)
        assertFalse(visible(R.id.fankui))
        // Answering the evaluateJavascript callback is what shows the fankui button; before that
        // it stays hidden.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(visible(R.id.fankui))
    }

    @Test
    fun requestsAreSignedWithTheirKey() {
        login("eve", "pass5")
        // Each endpoint is signed with its own key: the login request with one,
        // /Android/index/index with the other.
        for ((path, key) in listOf("/Home/Login/login" to "SIGN_KEY_PLACEHOLDER", "/Android/index/index" to "INIT_SIGN_KEY_PLACEHOLDER")) {
            val form = request(path).form
            // Rebuilds the signed text from every field except sign, in the form's order, as
            // key=value& pairs followed by key=<key>; e.g. fields a=1 and b=2 with key K give
            // "a=1&b=2&key=K".
            val signed = form.filterKeys { it != "sign" }.entries.joinToString("") { "${it.key}=${it.value}&" } + "key=$key"
            assertEquals(path, md5Upper(signed), form["sign"])
        }
    }
}
