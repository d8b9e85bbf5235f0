/*
 * Runs a sign-up screen. The register button logs a Firebase sign-up event and checks that both
 * fields are filled. It then builds a signed form and posts it through RequestManager while a
 * loading overlay covers the screen. The HTTP callbacks arrive off the main thread, so every view
 * change is posted back with runOnUiThread. The overlay is hidden again on both the success and
 * failure paths. A reply whose state is "0" shows the server's message; any other state saves the
 * entered name and password and closes the screen.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.annotation.SuppressLint
import android.util.Log
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import java.util.Calendar
import java.util.Locale
import okhttp3.Call
import okhttp3.Response

class RegisterActivity : BaseActivity() {
    @SuppressLint("SuspiciousIndentation")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register_main)
        // goto_login only finishes this activity, so it returns to the activity below it in the
        // back stack rather than starting a new screen.
        findViewById<Button>(R.id.goto_login).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        finish()
                    }
                }
        )
        findViewById<Button>(R.id.goto_register).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // The event is logged on every tap with an empty parameter bundle, before
                        // validation, so taps rejected for empty fields are counted too.
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, ParametersBuilder().bundle)
                        // Fields are compared with the empty string, so input made only of spaces
                        // passes this check.
                        if (findViewById<EditText>(R.id.username_register).text.toString() == "" || findViewById<EditText>(R.id.password_register).text.toString() == ""){
                            runOnUiThread(
                                object : Runnable {
                                    override fun run() {
                                        showTipMessage(false, "用户名密码不能为空")
                                    }

                                })
                        }else {
                            //显示浮于其他视图的加载视图
                            findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.VISIBLE
                            var calendar = Calendar.getInstance()
                            // Seconds since the epoch, e.g. 1234567 ms becomes 1234 s; the same
                            // value feeds both getDeviceId and the time field, so the two agree.
                            var time1 = calendar.getTimeInMillis() / 1000
                            var deviceId = getDeviceId(time1.toString())

                            val parms = mutableMapOf<String, String>(
                                "appid" to "YOUR_APP_ID",
                                "currentAppBuild" to "com.google.lvduchuanqi",
                                "currentDeviceIdfa" to "",
                                "deviceId" to deviceId,
                                "eventType" to "1",//1注册
                                "password" to findViewById<EditText>(R.id.password_register).text.toString(),
                                "time" to time1.toString(),
                                "username" to findViewById<EditText>(R.id.username_register).text.toString()
                            )
                            // The signature is computed before "sign" is put into the map, so the
                            // signed input never holds the sign key; Locale.ROOT keeps the
                            // uppercase result the same on every device locale.
                            val sign = encode(signWithAppKey(parms))
                            parms["sign"] = sign.uppercase(Locale.ROOT)
                            // No headers are sent and the map becomes a form body; the callbacks
                            // below run on OkHttp's worker thread, not the main thread.
                            RequestManager().doPost("https://api.backend.example/Home/Login/postRegister", null, parms).execute(object : AbstractCallback() {
                                override fun succeed(call: Call?, response: Response) {
                                    // The body is read here, off the main thread; an IOException
                                    // while reading reaches failed through RequestManager.execute.
                                    var dataString = response.body!!.string()
                                    runOnUiThread(
                                            object : Runnable {
                                                override fun run() {
                                                    findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
                                                    // When jsonToMap yields null, run returns after
                                                    // calling failed, which posts the generic network
                                                    // error and hides the overlay again.
                                                    var result = (jsonToMap(dataString) ?: return failed(call, null)) as Map<String, *>
                                                    if (result["state"] == "0"){
                                                        Log.e("成功获取到数据", dataString)
                                                        showTipMessage(false, result["message"].toString())
                                                    }else{
                                                        // The credentials are read from the fields at reply
                                                        // time, so edits made while the request was running
                                                        // are what gets saved.
                                                        savePassWordAndLoginName(findViewById<EditText>(R.id.username_register).text.toString(), findViewById<EditText>(R.id.password_register).text.toString())
                                                        finish()
                                                    }
                                                }

                                            })
                                }

                                override fun failed(call: Call?, e: Exception?) {
                                    runOnUiThread(
                                            object : Runnable {
                                                override fun run() {
                                                    findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
                                                    showTipMessage(false, "网络连接错误")
                                                }

                                            })
                                }
                            })
                        }


                    }
                }
        )
    }
}
