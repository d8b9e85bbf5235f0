/*
 * Pings one node on its own thread and records the result in MainActivity's shared fields. The
 * elapsed milliseconds go into configServerUnix under ar, or 99999 on any exception. Every
 * finished attempt raises numberRequest under a lock on activity. For names without SV, a faster
 * successful time replaces minTime and minTimeAr, and then a success or failure runnable is posted
 * to the UI thread.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log

import java.util.Calendar
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

class ServerPingThread(val activity: MainActivity, val ar:String, val url:String):Thread() {
    override fun run() {
        super.run()
        val start_time = Calendar.getInstance().timeInMillis
        //1. 获取client
        val client = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).build()

        //2. 创建请求
        val request = if(this.ar.contains("SV") )
                    Request.Builder().url("http://${this.url}/svunix.php").build()
                    else Request.Builder().url("https://lt.${this.url}/Android/PingTest/getUnixTime").build()

        Log.e("请求结果", "https://lt.${this.url}/Android/PingTest/getUnixTime")
        //3. 执行请求
        try {
            val response = client.newCall(request).execute()
            val result = response.body!!.string()
            val result_map = this.activity.jsonToMap(result) as Map<String, *>
            Log.e("请求结果", result)
            val end_time = Calendar.getInstance().timeInMillis
            synchronized(activity) { activity.numberRequest++ }
            // A reply whose state is not "1" is still counted, but it stores no time and posts no
            // runnable.
            if(result_map.get("state") == "1"){
                activity.configServerUnix.put(this.ar, (end_time - start_time).toString())
                if(!this.ar.contains("SV")) {
                    synchronized(activity) {
                        // The comparison and both writes share one lock, so minTime and minTimeAr
                        // always come from the same node.
                        if (end_time - start_time < activity.minTime) {
                            activity.minTime = (end_time - start_time).toInt()
                            activity.minTimeAr = this.ar
                            Log.e("canshu", activity.minTimeAr)
                        }
                    }
                    activity.runOnUiThread(PingSuccessRunnable(this, end_time, start_time))
                }
            }
        }catch (e :java.lang.Exception){
            this.activity.configServerUnix.put(this.ar, "99999")
            synchronized(activity) { this.activity.numberRequest ++ }
            if(!this.ar.contains("SV")) {
                this.activity.runOnUiThread(PingFailedRunnable(this))
            }
        }
    }
}
