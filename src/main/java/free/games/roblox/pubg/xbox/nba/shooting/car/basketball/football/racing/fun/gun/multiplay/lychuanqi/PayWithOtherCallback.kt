/*
 * Handles the reply to a payment request for MainActivity, running the UI work on the main thread.
 * A parsed "state" of "0" shows the server's message and hides the loading overlay. Any other
 * state treats "message" as a map holding orderId and url. It records the order, calls
 * requestWithOrder, then opens main1 with the returned url as the "url" extra. Network errors and
 * unparseable bodies both end in failed, which hides the overlay and shows a fixed error tip.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import okhttp3.Call
import okhttp3.Response

class PayWithOtherCallback(private val activity: MainActivity):AbstractCallback() {
    override fun succeed(call: Call?, response: Response) {
        var info = response.body!!.string()
        activity.runOnUiThread(object :Runnable{
            override fun run() {
                var infoMap = (activity.jsonToMap(info) ?: return failed(call, null)) as Map<String,Any>
                if (infoMap["state"]=="0"){
                    activity.showTipMessage(false,infoMap["message"].toString())
                    val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                    lvduloadingView.visibility=View.INVISIBLE
                }else{
                    // This cast assumes "message" is a JSON object in the success case; the code
                    // needs its orderId and url keys.
                    var infoMap1 = infoMap["message"] as Map<String, String?>
                    // The order record joins the server's orderId and the activity's orderAtm with
                    // an underscore, e.g. "A12" and 30 give "A12_30".
                    var orderInfo=infoMap1["orderId"]+"_"+activity.orderAtm
                    activity.saveOrderWithInfo(orderInfo,true)
                    // The order is saved and requestWithOrder is called before main1 starts, so
                    // this happens even if the new screen is left at once.
                    activity.requestWithOrder()
                    val intent = Intent()
                    intent.setClass(activity, main1::class.java)
                    intent.putExtra("url", infoMap1["url"])
                    activity.startActivity(intent)
                    val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                    lvduloadingView.visibility=View.INVISIBLE

                }
            }

        })
    }

    /**
     * Also reached from succeed when the body cannot be parsed, so the user gets the same tip in
     * both cases.
     */
    override fun failed(call: Call?, e: Exception?) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                lvduloadingView.visibility=View.INVISIBLE
                activity.showTipMessage(false,"网络连接错误")
            }

        })
    }
}
