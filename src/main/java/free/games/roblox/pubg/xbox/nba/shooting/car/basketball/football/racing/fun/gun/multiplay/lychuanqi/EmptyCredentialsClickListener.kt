/*
 * Starts login only when both the username and password fields hold text. If either is empty, it
 * posts a tip instead of calling loginEvent.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.view.View
import android.widget.EditText

class EmptyCredentialsClickListener(var activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        val account = activity.findViewById<EditText>(R.id.username)
        val accounts = account.text.toString()

        val password = activity.findViewById<EditText>(R.id.password)
        val passwords = password.text.toString()

        // Whitespace counts as text, so a password of a single space still reaches loginEvent.
        if (!(accounts == "" || passwords == "")) {
            activity.loginEvent()
        } else {
            activity.runOnUiThread(EmptyCredentialsRunnable(this))
        }

    }

}
