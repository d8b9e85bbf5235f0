/*
 * Checks two lifecycle rules. The first back press only shows a confirmation tip with the zhengque
 * image and leaves the activity running. Stopping the activity mutes STREAM_MUSIC until it is
 * restarted and resumed.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.content.Context
import android.media.AudioManager
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LifecycleTest : AppTestBase() {
    @Test
    fun firstBackPressAsksToConfirm() {
        activity.onBackPressed()
        assertTrue(tip(), tip().startsWith("确定退出"))
        assertEquals(R.drawable.zhengque, shadowOf(view<ImageView>(R.id.tip_image).drawable).createdFromResId)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun musicIsMutedWhileStoppedAndBackOnResume() {
        val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        controller.pause().stop()
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        // restart, start, resume is the sequence Android runs when a stopped activity returns, so
        // the unmute is checked on that real path.
        controller.restart().start().resume()
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))
    }
}
