/*
 * Shows the activity's tip for an empty username or password.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

class EmptyCredentialsRunnable(var listener: EmptyCredentialsClickListener) : Runnable {

    override fun run() {
        listener.activity.showTipMessage(false, "用户名密码不能为空")
    }

}
