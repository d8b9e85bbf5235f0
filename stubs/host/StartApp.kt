// The start command's entry (README): Robolectric, the app's host here, launches MainActivity
// against the backend stand-in; once line selection is done it prints what the screen shows.
// Run it with: mvn -q test -Dtest=StartApp
package host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.launch().get()
        println("line times (jiedian):${activity.findViewById<TextView>(R.id.jiedian).text}")
        println("chosen line: ${activity.minTimeAr} -> ${activity.baseUrl}")
        println("visible views:")
        printVisible(activity.findViewById(android.R.id.content))
    }

    private fun printVisible(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view.id != View.NO_ID) {
            val text = (view as? TextView)?.let { " \"${it.text.ifEmpty { it.hint ?: "" }}\"" } ?: ""
            println("  ${view.resources.getResourceEntryName(view.id)} (${view.javaClass.simpleName})$text")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printVisible(view.getChildAt(it)) }
    }
}
