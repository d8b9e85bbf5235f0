/*
 * Subclasses WebChromeClient without overriding anything, so all default behaviour is kept.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.webkit.WebChromeClient

class WinnerGameChromeClient : WebChromeClient() {
}
