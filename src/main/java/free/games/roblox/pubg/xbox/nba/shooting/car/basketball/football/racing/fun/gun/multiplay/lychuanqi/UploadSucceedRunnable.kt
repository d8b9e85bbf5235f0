/*
 * Handles an upload reply on the UI thread. It stores the server-assigned id once, then hides the
 * loading overlay and node list and calls initConfig.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class UploadSucceedRunnable(private val callback: UploadServerCallback, private val body: String) : Runnable {
    override fun run() {
        body.let {
            val result = (this.callback.activity.jsonToMap(it) ?: return UploadFailedRunnable(callback).run()) as Map<String, Any>
            // An upId of 0 means unset, so only the first reply with state "1" sets it. The hiding
            // and initConfig steps below run whatever the state.
            if(result["state"] == "1" && this.callback.activity.upId == 0){
                Log.e("错误",it)
                val result_map = result["message"] as Map<String, String>
                this.callback.activity.upId = result_map["id"]!!.toInt()
            }
            this.callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
            this.callback.activity.findViewById<TextView>(R.id.jiedian).visibility = View.INVISIBLE
            this.callback.activity.initConfig()
        }
    }
}
