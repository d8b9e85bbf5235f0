/*
 * Receives the order-creation HTTP reply and moves its handling to the UI thread, carrying type
 * along so the success handler can pick the payment channel.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import okhttp3.Call
import okhttp3.Response

class CreateOrderCallback(var activity: MainActivity, var type: Int) : AbstractCallback() {

    override fun succeed(call: Call?, response: Response) {

        activity.runOnUiThread(CreateOrderSucceedRunnable(this, response.body!!.string()))
    }

    override fun failed(call: Call?, e: Exception?) {

        activity.runOnUiThread(CreateOrderFailedRunnable(this))
    }

}
