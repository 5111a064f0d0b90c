/*
 * Walks every entry of the launcher list and checks where each one leads.
 */
package com.tools.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tools.app.ui.MainActivity
import com.tools.app.ui.RechargeActivity
import com.tools.app.ui.VipActivity
import com.tools.app.ui.dialog.UnlockDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    @Test
    fun eachEntryOpensItsScreenAndTheUnlockAnswerShows() {
        val main = launch(MainActivity::class.java)
        // The content frame's only child is the vertical list: buttons 0 to 2, then the status
        // line at 3.
        val entries = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        entries.getChildAt(0).performClick()
        // nextStarted consumes each intent, so the next click's intent is read fresh.
        assertEquals(VipActivity::class.java.name, nextStarted()!!.component!!.className)
        entries.getChildAt(1).performClick()
        val recharge = nextStarted()!!
        assertEquals(RechargeActivity::class.java.name, recharge.component!!.className)
        // A default of true proves that false was actually passed.
        assertFalse(recharge.getBooleanExtra("extra", true))
        entries.getChildAt(2).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as UnlockDialog
        // Without extras the source is "local", so an ad unlocks the episode and the status shows
        // the unlocked text.
        dialog.findViewById<View>(com.sweet.candy.video.R.id.adUnlockButton)!!.performClick()
        assertEquals("本集已解锁", (entries.getChildAt(3) as TextView).text.toString())
        assertTrue(!dialog.isShowing)
    }
}
