/*
 * Turns a successful game-load reply into the URL that the game WebView loads. A state of "0"
 * hides the overlay and shows the server message. Otherwise message must be a map holding
 * formalUrl.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Calendar

class GameLoadSucceedRunnable(var callback: GameLoadCallback, var str: String) : Runnable {

    override fun run() {
        val result = (callback.activity.jsonToMap(str) ?: return GameLoadFailedRunnable(callback).run()) as Map<String, Any>
        Log.e("错误",str)
        if (result["state"] == "0") {
            val loadingView = callback.activity.findViewById<LinearLayout>(R.id.lvduloadingView)
            loadingView.visibility = View.INVISIBLE
            callback.activity.showTipMessage(false, result["message"].toString())
        } else {
           val dicts = result["message"] as Map<String, String>
            val loadingText = callback.activity.findViewById<TextView>(R.id.loadingText)
            loadingText.text = "登陆成功，正在渲染游戏"
            // The gamehost.example host inside formalUrl is replaced by the configGameUrl entry at
            // key minTimeAr, so that entry decides which server the game loads from.
            val url=dicts["formalUrl"].toString().replace("gamehost.example",callback.activity.configGameUrl.get(callback.activity.minTimeAr).toString())
            val datetime=Calendar.getInstance().timeInMillis
            Log.e("网址为:",url+"&t="+datetime)
            var gameView = callback.activity.findViewById<WebView>(R.id.lv_game_view)
            // Appending t with the current time in milliseconds gives every load a distinct URL.
            gameView.loadUrl(url+"&t="+Calendar.getInstance().timeInMillis)
        }
    }


}
