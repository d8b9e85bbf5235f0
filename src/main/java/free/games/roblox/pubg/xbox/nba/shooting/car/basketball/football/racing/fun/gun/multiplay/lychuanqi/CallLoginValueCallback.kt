/*
 * Ignores the JavaScript result and only triggers the activity's fankuiImageAnimate once the login
 * call finishes.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.webkit.ValueCallback

class CallLoginValueCallback(var runnable: CallLoginRunnable) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        runnable.activity.fankuiImageAnimate()
    }

}
