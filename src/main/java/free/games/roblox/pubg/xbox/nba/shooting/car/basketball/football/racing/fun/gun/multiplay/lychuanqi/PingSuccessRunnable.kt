/*
 * Runs on the UI thread after a node without SV in its name answers its ping with state "1". It
 * appends the node's round-trip time to the jiedian list. Once every configured server has
 * reported, it switches baseUrl to the fastest node and starts uploadServerUnix(6).
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

class PingSuccessRunnable(private val thread: ServerPingThread, private val endTime: Long, private val startTime: Long) : Runnable {
    override fun run() {
        val ld = this.thread.activity.findViewById<TextView>(R.id.jiedian)
        // A ping that started at 1000 and ended at 1120 appends "  <ar>:120ms".
        ld.text = ld.text.toString() + "  " + this.thread.ar + ":" + (endTime - startTime) + "ms"
        // numberRequest is raised by every ServerPingThread, including SV ones, before its
        // runnable is posted. As a result, more than one runnable may find the count equal to
        // configServer.size.
        if (this.thread.activity.numberRequest == this.thread.activity.configServer.size) {
            val lvduLoadingView = this.thread.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
            val lvduLoadingViewBackground: android.graphics.drawable.Drawable = lvduLoadingView.background
            lvduLoadingViewBackground.setAlpha(200)
            val loadingText = this.thread.activity.findViewById<TextView>(R.id.loadingText)
            loadingText.text = "正在选择" + this.thread.activity.minTimeAr + "节点"
            this.thread.activity.baseUrl =
                this.thread.activity.configServer.get(this.thread.activity.minTimeAr).toString()
            Log.e("canshu", this.thread.activity.minTimeAr + "===" + this.thread.activity.baseUrl)
            this.thread.activity.uploadServerUnix(6)
        }
    }
}
