/*
 * Handles the reply to the account-name request by reading the body on the network thread and
 * parsing it on the UI thread. A state of "0" hides the overlay and shows the server message. Any
 * other state stores the raw reply as loginDetail, saves the returned login name and password, and
 * requests the game URL.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.view.View
import android.widget.LinearLayout

import okhttp3.Call
import okhttp3.Response

class LoginNameCallback(var listener: LoginClickListener) : AbstractCallback() {

    override fun succeed(call: Call?, response: Response) {

        val str = response.body!!.string()
        listener.activity.runOnUiThread(object : Runnable {
            override fun run() {

                // A reply that is not a JSON map goes through failed, which posts a further
                // runnable to show the network error.
                val result = (listener.activity.jsonToMap(str) ?: return failed(call, null)) as Map<String, *>
                if (result["state"] == "0") {
                    val loadingView = listener.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                    loadingView.visibility = View.INVISIBLE
                    Log.e("成功获取到数据", str)
                    listener.activity.showTipMessage(false, result["message"].toString())
                } else {
                    // loginDetail keeps the whole reply text, which CallLoginRunnable later passes
                    // to the page's login callback.
                    listener.activity.loginDetail=str
                    var dicts = result["message"] as Map<String, String>
                    listener.activity.savePassWordAndLoginName(dicts["loginName"], dicts["password"])
                    listener.activity.requestGameUrl()

                }

            }
        })

    }

    override fun failed(call: Call?, e: Exception?) {

        listener.activity.runOnUiThread(object : Runnable {
            override fun run() {
                val loadingView = listener.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                loadingView.visibility = View.INVISIBLE
                listener.activity.showTipMessage(false, "网络连接错误")
            }
        })

    }

}
