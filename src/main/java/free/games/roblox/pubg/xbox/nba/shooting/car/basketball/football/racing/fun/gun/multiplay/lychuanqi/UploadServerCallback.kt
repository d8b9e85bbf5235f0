/*
 * Relays the result of the server-upload HTTP call to the UI thread. A response body goes to
 * UploadSucceedRunnable, and any failure goes to UploadFailedRunnable.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import okhttp3.Call
import okhttp3.Response

class UploadServerCallback(val activity: MainActivity): AbstractCallback() {
    override fun succeed(call: Call?, response: Response) {
        this.activity.runOnUiThread(UploadSucceedRunnable(this, response.body!!.string()))
    }

    override fun failed(call: Call?, e: Exception?) {
        this.activity.runOnUiThread(UploadFailedRunnable(this))
    }

}
