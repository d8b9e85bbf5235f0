/*
 * Handles the server's reply to a login request for MainActivity, running all of its UI work on
 * the main thread through runOnUiThread. succeed reads the body, parses it with the activity's
 * jsonToMap and branches on the "state" field. A state of "0" shows the server's message and hides
 * the loading overlay; any other state goes on to requestGameUrl. failed hides the overlay and
 * shows a fixed network-error tip, and it also serves as the fallback when parsing yields null.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import okhttp3.Call
import okhttp3.Response

class LoginCallback(val activity:MainActivity):AbstractCallback() {
    override fun succeed(call: Call?, response: Response) {
        // The body is read here, on the calling thread, before posting; a response body can only
        // be consumed once.
        var info = response.body!!.string()
        activity.runOnUiThread(object  :Runnable{
            override fun run() {
                // If jsonToMap gives null, the runnable returns via failed, which posts the error
                // handling as a second UI task.
                var infoMap = (activity.jsonToMap(info) ?: return failed(call, null)) as Map<String,Any>
                // The comparison uses equals, so only the string "0" takes this branch; a missing
                // state goes to the else branch.
                if (infoMap["state"]=="0"){
                    Log.e("成功获取到数据",info )
                    activity.showTipMessage(false,infoMap["message"].toString())
                    val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                    lvduloadingView.visibility=View.INVISIBLE
                }else{
                    // On success the raw response is kept and the typed credentials saved before
                    // requestGameUrl runs.
                    activity.loginDetail=info
                    var username = activity.findViewById<EditText>(R.id.username)
                    var userName=username.text.toString()
                    var password = activity.findViewById<EditText>(R.id.password)
                    var password1 = password.text.toString()
                    activity.savePassWordAndLoginName(userName,password1)
                    activity.requestGameUrl()
                }
            }

        })

    }

    /**
     * Always hides the overlay so the screen is not left in a loading state.
     */
    override fun failed(call: Call?, e: Exception?) {
        activity.runOnUiThread(object :Runnable{
            override fun run() {
                val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                lvduloadingView.visibility=View.INVISIBLE
                activity.showTipMessage(false,"网络连接错误")
            }

        })
    }
}
