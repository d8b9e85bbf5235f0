/*
 * Runs on the UI thread after a node without SV in its name fails its ping. It appends that node
 * with a no-network mark to the jiedian list. It also makes the final node choice if the shared
 * request count has reached the number of configured servers.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

class PingFailedRunnable (private val thread: ServerPingThread) : Runnable {
    override fun run() {
        val ld = this.thread.activity.findViewById<TextView>(R.id.jiedian)
        ld.text = ld.text.toString() + "  " + this.thread.ar + ":" + "无网络"
        // This finishing block is shared with PingSuccessRunnable. It can run in any posted
        // runnable that finds the count already equal to configServer.size.
        if (this.thread.activity.numberRequest == this.thread.activity.configServer.size) {
            val lvduLoadingView = this.thread.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
            val lvduLoadingViewBackground: android.graphics.drawable.Drawable = lvduLoadingView.background
            // setAlpha takes 0–255, so 200 leaves the overlay background about 78% opaque.
            lvduLoadingViewBackground.setAlpha(200)
            val loadingText = this.thread.activity.findViewById<TextView>(R.id.loadingText)
            loadingText.text = "正在选择" + this.thread.activity.minTimeAr + "节点"
            // minTimeAr holds the name of the fastest node that returned state "1", so baseUrl
            // becomes that node's configServer entry before uploadServerUnix(6) is called.
            this.thread.activity.baseUrl =
                this.thread.activity.configServer.get(this.thread.activity.minTimeAr).toString()
            Log.e("canshu", this.thread.activity.minTimeAr + "===" + this.thread.activity.baseUrl)
            this.thread.activity.uploadServerUnix(6)
        }
    }
}
