/*
 * Exercises the coin recharge screen: its per-channel item grid with a trailing ad cell, the
 * agreement, sign-in and billing gates on paying, and the optional cost tip.
 */
package com.tools.app

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sweet.candy.video.R
import com.tools.app.common.AdHelper
import com.tools.app.ui.RechargeActivity
import com.tools.app.ui.dialog.AuthDialog
import com.tools.app.ui.dialog.PaySuccessDialog
import com.tools.pay.PayCoin
import com.tools.pay.PaySdk
import model.RechargeItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RechargeActivityTest : AppTest() {

    private lateinit var screen: RechargeActivity

    /**
     * The boolean extra "extra" asks for the cost tip.
     */
    private fun open(showCost: Boolean = false) =
        launch(RechargeActivity::class.java, Intent().putExtra("extra", showCost)).also { screen = it }

    private fun grid() = screen.findViewById<RecyclerView>(R.id.recyclerView)

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Drains the looper so the click's posted work has run.
     */
    private fun pay() = screen.findViewById<View>(R.id.payButton).performClick().also { idle() }

    @Test
    fun listsTheChannelsItemsWithTheAdCellLast() {
        open()
        // The default catalogue gives the first channel three items, and the ad cell, view type 1,
        // makes four.
        assertEquals(4, grid().adapter!!.itemCount)
        assertEquals(1, grid().adapter!!.getItemViewType(3))
        assertTrue(grid().findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        // The first item is preselected, and its price shows on the button.
        assertEquals("立即充值 ￥6", text(R.id.payButton))
        grid().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("立即充值 ￥30", text(R.id.payButton))
        // Switching channel reloads the grid with that channel's two items plus the ad cell, and
        // selects the first item again.
        screen.findViewById<View>(R.id.wechat).performClick()
        idle()
        assertEquals(3, grid().adapter!!.itemCount)
        assertEquals("立即充值 ￥6", text(R.id.payButton))
        // Builds an ad-cell holder directly from view type 1; clicking it requests one ad.
        grid().adapter!!.createViewHolder(grid(), 1).itemView.performClick()
        idle()
        assertEquals(1, AdHelper.requests)
    }

    @Test
    fun payNeedsTheAgreementThenSignInThenBilling() {
        open()
        // Paying checks in order: the agreement box, then sign-in through AuthDialog, then
        // billing.
        pay()
        assertEquals("请先阅读并同意用户协议", toast())
        screen.findViewById<CheckBox>(R.id.checkAgree).isChecked = true
        pay()
        assertTrue(ShadowDialog.getLatestDialog() is AuthDialog)
        signIn()
        pay()
        // An unpaid billing answer adds no coins.
        assertEquals("billing answers unpaid", 0, PayCoin.balance())
        PaySdk.paid = true
        // A paid answer credits the first item's 600 coins and shows the success dialog.
        pay()
        assertEquals("600", text(R.id.coinBalance))
        val dialog = ShadowDialog.getLatestDialog() as PaySuccessDialog
        assertTrue(dialog.isShowing)
    }

    @Test
    fun costTipShowsOnlyWhenAsked() {
        assertEquals(View.GONE, open(false).findViewById<View>(R.id.costTip).visibility)
        assertEquals(View.VISIBLE, open(true).findViewById<View>(R.id.costTip).visibility)
    }

    @Test
    fun aChannelWithoutItemsIsHiddenAndAnEmptyCatalogueLeavesTheAdCell() {
        // With only channel-0 items, the alipay entry hides and wechat is chosen, leaving one item
        // plus the ad cell.
        PayCoin.items = listOf(RechargeItem(600, 6.0, channel = 0))
        open()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.alipay).visibility)
        assertTrue(screen.findViewById<View>(R.id.wechat).isSelected)
        assertEquals(2, grid().adapter!!.itemCount)
        // A null catalogue leaves just the ad cell and a button without a price.
        PayCoin.items = null
        open()
        assertEquals(1, grid().adapter!!.itemCount)
        assertEquals("立即充值", text(R.id.payButton))
    }
}
