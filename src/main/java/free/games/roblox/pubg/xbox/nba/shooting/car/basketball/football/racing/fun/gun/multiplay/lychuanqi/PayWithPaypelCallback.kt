/*
 * Handles the reply to the PayPal-style payment request for MainActivity, running the UI work on
 * the main thread. The raw body is logged, then parsed. A "state" of "0" shows the message and
 * hides the loading overlay. Any other state takes the order id from the activity's payWinInfo
 * instead of the reply. It saves that order, calls requestWithOrder and opens main1 with "message"
 * itself as the url. failed covers both network errors and unparseable bodies.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import okhttp3.Call
import okhttp3.Response

class PayWithPaypelCallback(private val activity: MainActivity):AbstractCallback() {
    override fun succeed(call: Call?, response: Response) {
        var info = response.body!!.string()
        activity.runOnUiThread(object :Runnable{
            override fun run() {
                Log.e("paypel",info)
                var infoMap = (activity.jsonToMap(info) ?: return failed(call, null)) as Map<String,Any>
                if (infoMap["state"]=="0"){
                    activity.showTipMessage(false,infoMap["message"].toString())
                    val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                    lvduloadingView.visibility=View.INVISIBLE
                }else{
                    // payWinInfo must already hold the orderId for this payment, since the reply
                    // carries only the url; the record is "orderId_orderAtm".
                    var orderInfo=activity.payWinInfo["orderId"]+"_"+activity.orderAtm
                    activity.saveOrderWithInfo(orderInfo,true)
                    activity.requestWithOrder()
                    val intent = Intent()
                    intent.setClass(activity, main1::class.java)
                    // Here "message" is a plain string, unlike the map PayWithOtherCallback reads,
                    // and its toString value is passed as the url.
                    intent.putExtra("url", infoMap["message"].toString())
                    activity.startActivity(intent)
                    val lvduloadingView = activity.findViewById<LinearLayout>(R.id.lvduloadingView)
                    lvduloadingView.visibility=View.INVISIBLE

                }
            }

        })
    }

    /**
     * Hides the overlay and shows the network-error tip on the main thread.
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
