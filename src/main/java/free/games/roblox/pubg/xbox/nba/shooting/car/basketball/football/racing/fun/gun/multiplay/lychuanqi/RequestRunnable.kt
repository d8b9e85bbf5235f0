/*
 * Handles one server's ping reply for ServerPingThread by appending "name:latency ms" to the node
 * text view. Once numberRequest equals the configServer count, it sets baseUrl to the server at
 * minTimeAr and calls uploadServerUnix.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

class RequestRunnable(val thread: ServerPingThread, private val time1: Long, private val time: Long):Runnable {

    override fun run() {

        var tv = thread.activity.findViewById<TextView>(R.id.jiedian)
        // Latency is time1 minus time, e.g. 1250 and 1000 give "250ms".
        tv.text=tv.text.toString()+"  "+thread.ar+":"+(time1-time)+"ms"


        if(thread.activity.numberRequest==thread.activity.configServer.size){//所有线路返回

            val lvduloadingView = thread.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
            var bg=lvduloadingView.background
            // Drawable alpha runs from 0 to 255, so 200 leaves the overlay background slightly
            // translucent.
            bg.alpha=200
            val loadingText = thread.activity.findViewById<TextView>(R.id.loadingText)
            loadingText.text="正在选择"+thread.activity.minTimeAr+"节点"
            // The chosen entry is converted with toString to become the base URL for later
            // requests.
            thread.activity.baseUrl= thread.activity.configServer[thread.activity.minTimeAr].toString()
            Log.e("canshu",thread.activity.minTimeAr.toString()+"==="+thread.activity.baseUrl)


            thread.activity.uploadServerUnix(6)
        }
    }
}
