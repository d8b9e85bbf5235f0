/*
 * Receives the game-load HTTP reply, reads its body on the calling thread and posts success or
 * failure handling to the UI thread.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import okhttp3.Call
import okhttp3.Response

class GameLoadCallback(var activity: MainActivity) : AbstractCallback() {

    override fun succeed(call: Call?, response: Response) {

        activity.runOnUiThread(GameLoadSucceedRunnable(this, response.body!!.string()))
    }

    override fun failed(call: Call?, e: Exception?) {
        activity.runOnUiThread(GameLoadFailedRunnable(this))
    }

}
