/*
 * Hides the loading overlay and shows a network error tip when a LoginCallback request fails.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.view.View
import android.widget.LinearLayout

class LoginEventFailedRunnable(var callback: LoginCallback) : Runnable {

    override fun run() {
        val loadingView = callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
        loadingView.visibility = View.INVISIBLE
        callback.activity.showTipMessage(false, "网络连接错误")
    }

}
