/*
 * Runs on the UI thread to pass the activity's stored login detail into the game page's login
 * callback, then lets CallLoginValueCallback react once the page has evaluated it.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.webkit.WebView

class CallLoginRunnable(var activity: MainActivity) : Runnable {

    override fun run() {
        // The login detail carries the account password, so it is not written to the log
        Log.e("调起登陆", "callLogin")
        var webView = activity.findViewById<WebView>(R.id.lv_game_view)
        webView.evaluateJavascript("javascript:h5_loginCallBack(" + activity.loginDetail + ")", CallLoginValueCallback(this))

    }

}
