/*
 * Checks the feedback prompt. fankuiImageAnimate shows the fankui button, and clicking it swaps
 * the button for fankuiView. uploadUserEx refuses to submit until rateView holds a rating. A
 * rating of 4 sets rateText and is posted to postJsonData under activity.upId, where GameBackend
 * keeps it in ratings. closeFankui hides both views.
 */
package free.games.roblox.pubg.xbox.nba.shooting.car.basketball.football.racing.`fun`.gun.multiplay.lychuanqi

import android.widget.RatingBar
import android.widget.TextView
import host.GameBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedbackTest : AppTestBase() {
    @Test
    fun ratingIsRequiredThenUploadedUnderTheUploadId() {
        activity.fankuiImageAnimate()
        click(R.id.fankui)
        assertTrue(visible(R.id.fankuiView))
        assertFalse(visible(R.id.fankui))
        click(R.id.uploadUserEx)
        assertEquals("需要选择评分才能提交", tip())
        assertTrue(visible(R.id.fankuiView))

        view<RatingBar>(R.id.rateView).rating = 4F
        assertEquals("您当前的网络体验：良好", view<TextView>(R.id.rateText).text.toString())
        click(R.id.uploadUserEx)
        assertFalse(visible(R.id.fankuiView))
        assertEquals(activity.upId.toString(), request("/Android/PingTest/postJsonData").form["id"])
        assertEquals("4", GameBackend.ratings[activity.upId.toString()])
    }

    @Test
    fun closeHidesThePrompt() {
        activity.fankuiImageAnimate()
        click(R.id.fankui)
        click(R.id.closeFankui)
        assertFalse(visible(R.id.fankuiView))
        assertFalse(visible(R.id.fankui))
    }
}
