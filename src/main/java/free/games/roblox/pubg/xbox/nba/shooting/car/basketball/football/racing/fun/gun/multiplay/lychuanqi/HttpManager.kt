/*
 * Keeps one OkHttpClient in an eagerly built singleton; AppHost.settle counts the running calls on
 * its dispatcher to tell when requests have ended.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import okhttp3.OkHttpClient

/**
 * Holds the one OkHttpClient that every RequestManager shares.
 */
class HttpManager private constructor() {
    val httpClient = OkHttpClient()

    companion object {
        val instance = HttpManager()
    }
}
