/*
 * Turns a payment-verification reply into a tip on the UI thread, hiding the loading overlay in
 * both outcomes.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.view.View
import android.widget.LinearLayout

class PayVerifySucceedRunnable(private val callback: PayVerifyCallback, private val body: String): Runnable {
    override fun run() {
        body.let {
            // If jsonToMap yields null, the failure runnable runs instead and nothing below
            // executes.
            val result_map = (this.callback.activity.jsonToMap(it) ?: return PayVerifyFailedRunnable(callback).run()) as Map<String, *>
            // Only a state whose text is exactly "0" shows the server's message as a failure; any
            // other value, even a missing key (text "null"), shows the success tip.
            if(result_map["state"].toString() == "0"){
                this.callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
                this.callback.activity.showTipMessage(false, result_map["message"].toString())
            }else{
                this.callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView).visibility = View.INVISIBLE
                this.callback.activity.showTipMessage(true, "支付成功")
            }
        }
    }
}
