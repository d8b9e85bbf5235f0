/*
 * Runs on the UI thread when the server upload fails: it hides the loading overlay and shows a
 * failure tip with a network-error message.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.view.View
import android.widget.LinearLayout

class UploadFailedRunnable(private val callback: UploadServerCallback): Runnable {
    override fun run() {
        this.callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
        this.callback.activity.showTipMessage(false,"网络连接错误")
    }
}
