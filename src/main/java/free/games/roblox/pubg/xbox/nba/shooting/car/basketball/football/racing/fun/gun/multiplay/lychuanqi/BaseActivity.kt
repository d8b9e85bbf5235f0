/*
 * Gives every screen that extends it shared behaviour: fullscreen immersive mode, Firebase
 * analytics, music volume tied to the lifecycle, a two-second tip banner and a double back press
 * to exit. onCreate sets up soundManager, which onResume and onStop then use. The helpers keep
 * their data in the private "data" SharedPreferences file under deviceId, userData, registerTime
 * and orderInfo. The two request-string builders join a map's entries into key=value& pairs and
 * append a fixed key entry. encode turns text into a lowercase hex MD5 digest.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar

import kotlin.system.exitProcess

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Holds the time in milliseconds of the last back press that showed the exit tip. It starts at
     * 0, so the first press always shows the tip instead of exiting.
     */
    private var currentBackTime: Long = 0
    /**
     * Created when the activity is constructed, so it posts to that thread's looper; its only use
     * is to delay hiding the tip banner.
     */
    private val mHandler = Handler()
    private lateinit var soundManager: AudioManager
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        firebaseAnalytics = Firebase.analytics
        // Collection is switched on for every activity that extends this class.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        soundManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the bars again each time the window gains focus, for example after a dialog
        // closes; losing focus changes nothing.
        if (hasFocus) {
            hideSystemUi()
        }
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Hides the tip banner. showTipMessage cancels it before posting it again, so only the latest
     * tip's timer counts.
     */
    private val r: Runnable = Runnable {
        val layout = findViewById<LinearLayout>(R.id.msg_tips)
        layout.visibility = View.INVISIBLE
    }

    /**
     * Shows the banner with a success or failure icon and the text, then hides it after 2000 ms. A
     * tip shown at t=0 and another at t=1500 keeps the banner visible until t=3500.
     */
    fun showTipMessage(result: Boolean, tips: String) {
        mHandler.removeCallbacks(r)
        val layout = findViewById<LinearLayout>(R.id.msg_tips)
        layout.visibility = View.VISIBLE
        if (result) {
            findViewById<ImageView>(R.id.tip_image).setImageDrawable(resources.getDrawable(R.drawable.zhengque))
        } else {
            findViewById<ImageView>(R.id.tip_image).setImageDrawable(resources.getDrawable(R.drawable.cuowu))
        }
        findViewById<TextView>(R.id.tip_message).text = tips

        mHandler.postDelayed(
            r, 2000
        )
    }

    //将jsonstring 转化为map  string当key  object当值
    fun jsonToMap(jsonData: String?): Map<*, *>? {

        // Null or empty input returns null without parsing. A parse failure also returns null,
        // after the stack trace is printed.
        if (TextUtils.isEmpty(jsonData)) {
            return null
        }
        var map: Map<*, *>? = null
        try {
            map = JSON.parseObject(jsonData, object : TypeReference<Map<*, *>>() {

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map

    }

    /**
     * Returns the saved deviceId and creates it only once. The first call saves the MD5 hex of a
     * random number below 100000 joined with time; later calls ignore time.
     */
    fun getDeviceId(time: String): String {
        var deviceId = getSharedPreferences("data", Context.MODE_PRIVATE).getString("deviceId", "")
        if (deviceId == "") {

            //保存玩家的唯一标示
            val editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit()
            deviceId = encode((100000 * Math.random()).toString() + time)
            editor.putString("deviceId", deviceId)
            editor.apply()

        }
        return deviceId.toString()
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of text as 32 lowercase hex characters, or an
     * empty string if MD5 is unavailable.
     */
    fun encode(text: String): String {
        try {
            val instance = MessageDigest.getInstance("MD5")
            val digest = instance.digest(text.toByteArray())
            val sbBuffer = StringBuffer()
            for (aDigest in digest) {
                // Masking turns a negative byte such as -1 into 255 ("ff"), and padding turns 10
                // ("a") into "0a", so each byte gives exactly two characters.
                var hexString = Integer.toHexString(0xFF and aDigest.toInt())
                if (hexString.length < 2) {
                    hexString = "0$hexString"
                }
                sbBuffer.append(hexString)
            }
            return sbBuffer.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Joins entries in the map's iteration order, then adds the constant key entry; a=1, b=2 gives
     * "a=1&b=2&key=" plus that constant. Nothing is sorted or hashed here.
     */
    fun signWithAppKey(canshuMap: Map<String, Any>): String {
        var dingdanString = ""
        for (key in canshuMap.keys) {
            dingdanString += key + "=" + canshuMap[key] + "&"
        }
        dingdanString += "key=SIGN_KEY_PLACEHOLDER"
        return dingdanString
    }

    /**
     * Overwrites userData with both values as JSON; a null argument is saved as the text "null"
     * because of the string templates.
     */
    fun savePassWordAndLoginName(userName: String?, passWord: String?) {
        val editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit()
        val userData = linkedMapOf<String, Any>("userName" to "$userName", "passWord" to "$passWord")
        editor.putString("userData", JSON.toJSONString(userData))

        val registerTime = getSharedPreferences("data", Context.MODE_PRIVATE).getLong(
            "registerTime",
            0
        )
        // registerTime, in epoch seconds, is written only when none is stored, which reads back as
        // 0.
        if (registerTime == 0L) {
            val instance = Calendar.getInstance()

            editor.putLong("registerTime", instance.timeInMillis / 1000)
        }
        editor.apply()

    }

    /**
     * With type true, info is appended after a | separator ("A" then "B" gives "A|B"), or stored
     * alone if nothing is saved yet. With type false, orderInfo is replaced.
     */
    fun saveOrderWithInfo(info: String, type: Boolean) {
        var orderInfo =
            getSharedPreferences("data", Context.MODE_PRIVATE).getString(
                "orderInfo",
                ""
            )
        val editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit()
        if (type) {
            if (!orderInfo.equals("")) {
                orderInfo += "|$info"
            } else {
                orderInfo = info
            }

        } else {
            orderInfo = info
        }
        editor.putString("orderInfo", orderInfo)
        editor.apply()
    }

    /**
     * Builds the same key=value& string as signWithAppKey but ends with a different constant key
     * entry.
     */
    fun SignWithMap(canshuMap: Map<String, Any>): String {
        var orderPageString = ""
        for (key in canshuMap.keys) {
            orderPageString += key + "=" + canshuMap[key] + "&"
        }
        orderPageString += "key=INIT_SIGN_KEY_PLACEHOLDER"
        return orderPageString
    }

    /**
     * A press within 2000 ms of the one that showed the tip ends the whole process; otherwise it
     * records the time and shows the tip. super is never called, so back never just closes this
     * screen.
     */
    override fun onBackPressed() {

        if (System.currentTimeMillis() - currentBackTime < 2000) {
            exitProcess(0)

        } else {
            currentBackTime = System.currentTimeMillis()
            showTipMessage(true, "确定退出烈焰战神传奇吗")
        }

    }

    override
    fun onResume() {
        super.onResume()
        // 100 is the value of AudioManager.ADJUST_UNMUTE; older versions clear the stream mute
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //when android 6.0+
            soundManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, 0)
        } else {
            soundManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }
        val decorView: View = getWindow().decorView
        val option =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = option
    }

    override
    fun onStop() {
        super.onStop()
        // Mirrors onResume: -100 is ADJUST_MUTE, so music is muted while the activity is stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //when android 6.0+
            soundManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -100, 0)
        } else {
            soundManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
    }

}
