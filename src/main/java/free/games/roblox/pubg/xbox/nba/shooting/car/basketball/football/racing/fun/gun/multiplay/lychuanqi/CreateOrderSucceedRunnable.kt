/*
 * Parses the order reply and either reports the server's message or starts payment for the new
 * order. A state of "0" counts as failure. Any other state expects message to be a map holding
 * orderId and productId. Type 1 stores both in payWinInfo, saves the order, requests it and starts
 * Google Pay. Type 2 uses PayPal, and every other type uses Xsolla.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class CreateOrderSucceedRunnable(var callback: CreateOrderCallback, var str: String) : Runnable {

    override fun run() {
        // If parsing returns null, the failure runnable runs and this method returns, so the
        // loading overlay is still hidden.
        val result = (callback.activity.jsonToMap(str) ?: return CreateOrderFailedRunnable(callback).run()) as Map<String, *>
        Log.e("创建订单：", str)
        if (result["state"] == "0") {
            val loadingView = callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
            loadingView.visibility = View.INVISIBLE
            callback.activity.showTipMessage(false, result["message"].toString())
        } else {
            val dicts = result["message"] as Map<String, String>
            if (callback.type == 1) {
                callback.activity.payWinInfo.put("orderId", dicts["orderId"].toString())
                // Only the Google path appends the _ldcq suffix to the product id.
                callback.activity.payWinInfo.put("productId", dicts["productId"].toString() + "_ldcq")
                val loadingText = callback.activity.findViewById<TextView>(R.id.loadingText)
                loadingText.text = "正在发起Google支付，请稍等"
                val order = callback.activity.payWinInfo["orderId"] as String + "_" + callback.activity.orderAtm
                callback.activity.saveOrderWithInfo(order, true)
                callback.activity.requestWithOrder()
                callback.activity.RequestGooglePay()
            } else {
                callback.activity.payWinInfo.put("orderId", dicts["orderId"].toString())
                callback.activity.payWinInfo.put("productId", dicts["productId"].toString())
                val payType = if (callback.type == 2) "paypal" else "xsolla"

                val loadingText = callback.activity.findViewById<TextView>(R.id.loadingText)
                loadingText.text = "正在发起" + payType + "支付，请稍等"
                callback.activity.payWithPaypel(payType)
            }
        }
    }

}
