/*
 * Robolectric tests that drive VipActivity through its views: SKU list and pay-button text,
 * channel switching, coupon countdown, agreement links, back navigation, account display, account
 * lookup and first-open reporting. Each test first shapes shared singletons such as PaySdk.skus,
 * PaySdk.paid and AppSettings.couponStartTime, then calls open(), and the helpers below read the
 * activity that open() stored. Paying passes three gates in order: the agreement checkbox, then
 * sign-in through AuthDialog, then billing.
 */
package com.tools.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.openid.sdk.FunOpenIDSdk
import com.`fun`.report.sdk.FunReportSdk
import com.sweet.candy.video.R
import com.tools.app.base.AppSettings
import com.tools.app.ui.MainActivity
import com.tools.app.ui.VipActivity
import com.tools.app.ui.dialog.AuthDialog
import com.tools.pay.PaySdk
import model.Sku
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

class VipActivityTest : AppTest() {

    /**
     * Set only by open(), and every helper reads it, so a test must call open() before using any
     * of them.
     */
    private lateinit var vip: VipActivity

    /**
     * Stores the launched activity in vip through also and returns that same instance.
     */
    private fun open(intent: Intent? = null) = launch(VipActivity::class.java, intent).also { vip = it }

    private fun text(id: Int) = vip.findViewById<TextView>(id).text.toString()

    private fun skuList() = vip.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Clicks the pay button and then calls idle(), so the checks that follow run after the click's
     * work has been given a chance to finish.
     */
    private fun pay() = vip.findViewById<View>(R.id.payBtn).performClick().also { idle() }

    private fun agree() {
        // Sets the state without a click; CompoundButton still notifies its change listener.
        vip.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
    }

    @Test
    fun listsTheChannelsSkusAndTheComments() {
        open()
        // With the SKUs from catalogue.json, the first channel lists three items and the first one
        // starts selected, so the button shows its price.
        assertEquals(3, skuList().adapter!!.itemCount)
        assertEquals("立即开通 ￥198", text(R.id.payBtn))
        assertEquals(3, vip.findViewById<RecyclerView>(R.id.commentList).adapter!!.itemCount)
        // Selecting another row changes the button text, which follows the selected SKU.
        skuList().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("立即开通 ￥19.9", text(R.id.payBtn))
        vip.findViewById<View>(R.id.wechat).performClick()
        // Switching to WeChat filters the list to that channel's two SKUs and marks the WeChat
        // view as selected.
        assertEquals(2, skuList().adapter!!.itemCount)
        assertTrue(vip.findViewById<View>(R.id.wechat).isSelected)
        assertEquals("立即试用 ￥1", text(R.id.payBtn))
    }

    @Test
    fun payNeedsTheAgreementThenSignInThenBilling() {
        open()
        // Not agreed yet, so the click only shows a toast; after agreeing, a click with no account
        // opens AuthDialog.
        pay()
        assertEquals("请先阅读并同意用户协议", toast())
        agree()
        pay()
        assertTrue(ShadowDialog.getLatestDialog() is AuthDialog)
        signIn()
        pay()
        // paid is still false, so PaySdk.pay returns without calling back: the screen stays open
        // and the user is not VIP.
        assertFalse("billing answers unpaid", vip.isFinishing)
        assertEquals(false, PaySdk.user.value!!.isVip)
    }

    @Test
    fun paidPurchaseToastsCallsBackOnceAndCloses() {
        var calls = 0
        // The callback is registered through start before the screen opens, and the test expects
        // it to run exactly once.
        VipActivity.start(RuntimeEnvironment.getApplication()) { calls++ }
        PaySdk.paid = true
        // Signing in before open lets the single pay click go straight to billing without
        // AuthDialog.
        signIn()
        open()
        agree()
        pay()
        assertEquals("支付成功", toast())
        assertEquals(1, calls)
        assertTrue(vip.isFinishing)
        assertTrue(PaySdk.user.value!!.isVip)
    }

    @Test
    fun couponCountsDownFromWhereItStoodAndRestartsAfter48HoursOrAClockSetBack() {
        PaySdk.skus = listOf(Sku("月卡", 2, 19.9, channel = 1), Sku("月卡", 2, 29.9, channel = 1))
        val hour = TimeUnit.HOURS.toMillis(1)
        // Each triple holds a start offset and the expected days and hours shown. At -10 h, 38 h
        // of a 48 h window remain, minus the milliseconds already elapsed, which shows 01 days 13
        // hours. At -49 h the window has expired, and at +1 h the start lies in the future, so
        // both restart at just under 48 h, which shows 01 and 23.
        for ((started, days, hours) in listOf(Triple(-10 * hour, "01", "13"), Triple(-49 * hour, "01", "23"), Triple(hour, "01", "23"))) {
            AppSettings.couponStartTime = System.currentTimeMillis() + started
            open()
            assertEquals(View.GONE, skuList().visibility)
            assertEquals(days, text(R.id.days))
            assertEquals(hours, text(R.id.hours))
        }
        // The figures fit 19.9 ÷ 30 ≈ 0.66 with the coupon applied and 29.9 ÷ 30 ≈ 1 without it.
        assertEquals("低至0.66元/天", text(R.id.payBtnBadge))
        vip.findViewById<CheckBox>(R.id.couponCheck).isChecked = false
        assertEquals("低至1元/天", text(R.id.payBtnBadge))
    }

    @Test
    fun oneSkuShowsItsPriceLineAndNoChannels() {
        PaySdk.skus = listOf(Sku("月卡", 2, 19.9, channel = 0))
        open()
        // A single SKU is shown as a price line, and the channel pickers are hidden.
        assertEquals("1月会员 仅需￥19.9", text(R.id.oneSku))
        assertEquals(View.GONE, vip.findViewById<View>(R.id.wechat).visibility)
    }

    @Test
    fun renewingSkuLinksTheVipTermsAndStatesTheRenewal() {
        open()
        val agreement = vip.findViewById<TextView>(R.id.agreementCheck)
        assertTrue(agreement.text.contains("《隐私政策》"))
        skuList().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The renewing SKU appends its renewal terms, including the renewal price, to the
        // agreement text.
        assertTrue(agreement.text.toString(), agreement.text.endsWith("《自动续费服务规则》，到期后将以29.9元/月自动续费，可随时取消"))
        val spans = (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)
        // The test expects the first ClickableSpan to open the VIP terms URL.
        spans[0].onClick(agreement)
        assertEquals(vip.getString(R.string.vip_terms_url), nextStarted()!!.dataString)
    }

    @Test
    fun backFromARootStartOpensTheMainScreen() {
        // With isRoot set, pressing back starts MainActivity and finishes this screen.
        open(Intent(RuntimeEnvironment.getApplication(), VipActivity::class.java).putExtra("isRoot", true))
        vip.findViewById<View>(R.id.back).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(vip.isFinishing)
    }

    @Test
    fun showsTheAccountAndSignsInFromTheAvatar() {
        open()
        assertEquals("糖果短剧", text(R.id.idText))
        vip.findViewById<View>(R.id.avatar).performClick()
        idle()
        // Before sign-in the name is shown; a click on the avatar signs in and the ID is shown
        // instead.
        assertTrue(text(R.id.idText).startsWith("ID："))
        signIn(vip = true)
        idle()
        assertEquals("会员有效期至2027-01-01", text(R.id.vipStatus))
        assertEquals(View.VISIBLE, vip.findViewById<View>(R.id.vipBadge).visibility)
    }

    @Test
    fun findAccountWelcomesAVipOrSaysNoneWasFound() {
        open()
        // Clicks findAccount, presses OK on the newest dialog and idles; the result depends on
        // whether the signed-in user is VIP.
        val findAccount = {
            vip.findViewById<View>(R.id.findAccount).performClick()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        findAccount()
        // No account is signed in yet, so the lookup reports that no VIP account was found.
        assertEquals("未找到会员账号", toast())
        signIn(vip = true)
        findAccount()
        assertEquals("欢迎回来，尊贵的会员", toast())
        assertTrue(vip.isFinishing)
    }

    @Test
    fun firstOpeningIsReportedOnceAndTheReportSdkWaitsForThePermission() {
        open()
        // Opening once clears the first-open flag and records the event, while the report SDK is
        // not ready until the permission is granted.
        assertFalse(AppSettings.isFirstOpenVip)
        assertTrue("d_y" in FunReportSdk.b().events)
        assertFalse(FunReportSdk.b().ready)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(vip).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions.toList())
        shadowOf(vip.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Robolectric records the permission request but does not answer it, so the test grants
        // the permission and delivers the result by hand.
        vip.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(FunReportSdk.b().ready && FunOpenIDSdk.permissionGranted)
    }
}
