/*
 * Checks the sign-in dialog that paying on the VIP screen raises for a signed-out user. Ticking
 * its agreement signs in, leaving it unticked blocks sign-in, and its links open the policy pages.
 */
package com.tools.app

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.sweet.candy.video.R
import com.tools.app.ui.VipActivity
import com.tools.app.ui.dialog.AuthDialog
import com.tools.pay.PaySdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AuthDialogTest : AppTest() {

    /**
     * The VIP box is ticked first so the tap gets past the agreement check to sign-in; the cast
     * fails if another dialog shows.
     */
    private fun openFromVipPay(): Pair<VipActivity, AuthDialog> {
        val vip = launch(VipActivity::class.java)
        vip.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
        vip.findViewById<View>(R.id.payBtn).performClick()
        return vip to ShadowDialog.getLatestDialog() as AuthDialog
    }

    @Test
    fun tickedBoxSignsInAndTheNextPayReachesBilling() {
        val (vip, dialog) = openFromVipPay()
        dialog.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        dialog.findViewById<View>(R.id.payButton).performClick()
        idle()
        assertEquals("登录成功", toast())
        assertFalse(dialog.isShowing)
        assertTrue(vip.findViewById<TextView>(R.id.idText).text.startsWith("ID："))
        // Once signed in, a paid billing answer ends the VIP screen.
        PaySdk.paid = true
        vip.findViewById<View>(R.id.payBtn).performClick()
        assertTrue(vip.isFinishing)
    }

    @Test
    fun untickedBoxToastsAndSignsNobodyIn() {
        val (_, dialog) = openFromVipPay()
        // Pays without ticking the dialog's box: the toast asks the user to agree, nobody is
        // signed in, and the dialog stays.
        dialog.findViewById<View>(R.id.payButton).performClick()
        assertEquals("请先勾选同意用户协议和隐私政策", toast())
        assertNull(PaySdk.user.value)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.privacyPolicyView).performClick()
        assertEquals(dialog.context.getString(R.string.privacy_policy_url), nextStarted()!!.dataString)
    }
}
