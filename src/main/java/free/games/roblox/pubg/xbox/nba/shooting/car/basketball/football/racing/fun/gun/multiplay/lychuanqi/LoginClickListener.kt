/*
 * Handles the login button. Filled-in credentials go straight to loginEvent, while an empty
 * username or password asks the server for a new account name instead. That request logs a sign_up
 * event, shows the loading overlay, builds signed parameters from a device id and timestamp, and
 * posts them. LoginNameCallback handles the reply.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.google.firebase.analytics.ktx.ParametersBuilder

import java.util.Calendar
import java.util.Locale

class LoginClickListener(var activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        val account = activity.findViewById<EditText>(R.id.username)
        val accounts = account.text.toString()

        val password = activity.findViewById<EditText>(R.id.password)
        val passwords = password.text.toString()

        if (!(accounts == "" || passwords == "")) {
            activity.loginEvent()
        } else {
            // No credentials entered: request a new account name from the server
            activity.firebaseAnalytics.logEvent("sign_up", ParametersBuilder().bundle)
            val loadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
            loadingView.visibility = View.VISIBLE
            // The time is in whole seconds, and the same value seeds getDeviceId and fills the
            // time parameter, so the two always agree.
            val timeStamp=Calendar.getInstance().timeInMillis/1000
            val deviceId = activity.getDeviceId(timeStamp.toString())
            var params = mutableMapOf<String, String>(
                "appid" to "YOUR_APP_ID",
                "currentAppBuild" to "com.google.lvduchuanqi",
                "currentDeviceIdfa" to "",
                "deviceId" to deviceId,
                "eventType" to "2",
                "time" to timeStamp.toString(),

                )
            // The signature covers the parameters before sign itself is added. It is uppercased
            // with Locale.ROOT so the result does not depend on the device locale.
            var sign = activity.encode(activity.signWithAppKey(params)).uppercase(Locale.ROOT)
            params.put("sign",sign)

            Log.e("错误","https://lt."+activity.baseUrl+"/Home/Login/getName")
            val request= RequestManager()
            val loginCall = request.doPost("https://lt."+activity.baseUrl+"/Home/Login/getName", null, params)
            loginCall.execute(LoginNameCallback(this))

        }

    }

}
