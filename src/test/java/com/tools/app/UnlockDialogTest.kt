/*
 * Covers each way the episode unlock dialog answers: by ad, by coins and by closing, plus its VIP
 * and recharge exits. Each open() launches a fresh MainActivity and dialog for drama 12, episode
 * index 3, and every answer is appended to answers in order.
 */
package com.tools.app

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.sweet.candy.video.R
import com.tools.app.common.AdHelper
import com.tools.app.db.Drama
import com.tools.app.ui.MainActivity
import com.tools.app.ui.RechargeActivity
import com.tools.app.ui.VipActivity
import com.tools.app.ui.dialog.UnlockDialog
import com.tools.pay.PayCoin
import com.tools.pay.PaySdk
import model.RechargeItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UnlockDialogTest : AppTest() {

    /**
     * Answers from every dialog opened in a test, oldest first.
     */
    private val answers = mutableListOf<Boolean>()

    private lateinit var dialog: UnlockDialog

    private lateinit var activity: MainActivity

    private fun open(source: String = "local", episodeId: String = "e7") {
        activity = launch(MainActivity::class.java)
        dialog = UnlockDialog(activity, Drama(12, source), 3, episodeId) { answers += it }
        dialog.show()
        idle()
    }

    private fun click(id: Int) = dialog.findViewById<View>(id)!!.performClick().also { idle() }

    @Test
    fun adUnlocksAnOrdinaryDrama() {
        open()
        click(R.id.adUnlockButton)
        assertEquals(listOf(true), answers)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun adUnlockOfACustomDramaAnswersTheBackendsVerify() {
        // A custom drama relies on the backend: signed out it answers false, signed in it answers
        // true.
        open("custom")
        click(R.id.adUnlockButton)
        signIn()
        open("custom")
        click(R.id.adUnlockButton)
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun adLoadFailureToastsAndTheDialogStays() {
        // With no ad fill, a failure toast shows, the dialog stays open and nothing is answered.
        AdHelper.noFill = true
        open()
        click(R.id.adUnlockButton)
        assertEquals("广告加载失败，请稍后再试", toast())
        assertTrue(dialog.isShowing && answers.isEmpty())
    }

    @Test
    fun tooFewCoinsOpensRechargeWithTheCostTip() {
        // Zero coins is below the 30-coin price, so the dialog toasts and opens recharge with the
        // cost tip asked for.
        open()
        click(R.id.coinUnlockButton)
        assertEquals("金币不足，请先充值", toast())
        val intent = nextStarted()!!
        assertEquals(RechargeActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("extra", false))
        assertTrue(dialog.isShowing && answers.isEmpty())
    }

    @Test
    fun coinUnlockChargesThePriceTaggedWithTheEpisode() {
        PaySdk.paid = true
        open()
        // A paid purchase of 100 coins while the dialog is open must update its balance line.
        PayCoin.pay(activity, RechargeItem(coins = 100)) {}
        idle()
        assertEquals("金币余额：100", dialog.findViewById<TextView>(R.id.coinBalanceText)!!.text.toString())
        click(R.id.coinUnlockButton)
        // 100 − 30 = 70. The charge is tagged source-drama-episode index, here local-12-3.
        assertEquals(70, PayCoin.balance())
        assertEquals(listOf("local-12-3"), PayCoin.charges)
        assertEquals("解锁成功", toast())
        assertEquals(listOf(true), answers)
    }

    @Test
    fun customDramaCoinUnlockNeedsAnEpisodeId() {
        // A custom drama with an empty episode id answers false, and with an id true; neither
        // charges coins.
        PayCoin.coins.value = 100
        signIn()
        open("custom", episodeId = "")
        click(R.id.coinUnlockButton)
        open("custom")
        click(R.id.coinUnlockButton)
        assertEquals(listOf(false, true), answers)
        assertEquals("coins are charged only for other dramas", 100, PayCoin.balance())
    }

    @Test
    fun closeAndCancelAnswerFalse() {
        open()
        click(R.id.closeButton)
        open()
        // cancel() answers false, just as the close button does.
        dialog.cancel()
        idle()
        assertEquals(listOf(false, false), answers)
    }

    @Test
    fun autoRenewSwitchIsKept() {
        open()
        // The switch state carries over to the next dialog opened.
        dialog.findViewById<CompoundButton>(R.id.autoRenewSwitch)!!.isChecked = true
        open()
        assertTrue(dialog.findViewById<CompoundButton>(R.id.autoRenewSwitch)!!.isChecked)
    }

    @Test
    fun vipButtonOpensTheVipScreen() {
        open()
        click(R.id.vipButton)
        assertEquals(VipActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
