// Stand-in for the part of the Android host that Robolectric leaves to its caller: a device runs
// the main looper all the time, here it runs when asked. It starts MainActivity against the
// backend stand-in and runs the main looper while the ping threads time the lines, until each has
// ended, so each runnable that a ping posts runs as soon as it is posted, as on a device; then it
// runs the main looper until the app waits for nobody: no request or posted task still to come.
package host

import android.os.Looper
import free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi.HttpManager
import free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi.MainActivity
import free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi.ServerPingThread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object AppHost {
    /** Starts the app as its launcher icon would and lets it select its line. */
    fun launch(): ActivityController<MainActivity> {
        GameBackend.start()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        runUntil {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.getAllStackTraces().keys.none { it is ServerPingThread && it.activity === controller.get() }
        }
        settle()
        return controller
    }

    /**
     * Runs the main looper until no request is in flight and nothing is left to run now, and
     * returns the longest single pass of the looper in milliseconds.
     */
    fun settle(): Long {
        val dispatcher = HttpManager.instance.httpClient.dispatcher
        var longest = 0L
        runUntil {
            val idleBefore = dispatcher.runningCallsCount() == 0
            val start = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idle()
            longest = maxOf(longest, System.currentTimeMillis() - start)
            idleBefore && dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle
        }
        return longest
    }

    private fun runUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "the app did not settle in 20 s" }
            Thread.sleep(5)
        }
    }
}
