/*
 * Declares two handlers for an OkHttp Call: succeed receives its Response, and failed receives a
 * nullable Exception.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import okhttp3.Call
import okhttp3.Response

abstract class AbstractCallback {
    abstract fun succeed(call:Call?, response: Response)
    abstract fun failed(call:Call?, e:Exception?)
}
