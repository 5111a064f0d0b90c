/*
 * Shared base for the Robolectric UI tests. It resets shared singletons before each test and
 * offers helpers for draining the looper, reading toasts and started intents, launching screens
 * and signing in.
 */
package com.tools.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.common.AdHelper
import com.tools.pay.PayCoin
import com.tools.pay.PaySdk
import model.User
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The stand-ins keep their state in objects, which outlive a test: each test starts them afresh. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetStandIns() {
        PaySdk.paid = false
        PaySdk.user.value = null
        // The catalogues are reloaded by name, undoing any test that replaced them.
        PaySdk.skus = PaySdk.catalogue("skus")
        PayCoin.items = PaySdk.catalogue("items")
        PayCoin.coins.value = 0
        PayCoin.charges.clear()
        AdHelper.noFill = false
        AdHelper.requests = 0
        FunReportSdk.b().events.clear()
        FunReportSdk.b().ready = false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Robolectric removes each intent it returns, so every call yields the next one, or null.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Drains the looper after setup, so posted work has run before assertions.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    fun signIn(vip: Boolean = false) {
        // Setting a user makes the screens see an account; vip sets its membership flag.
        PaySdk.user.value = User(userId = "42", isVip = vip, expireDate = "2027-01-01")
    }
}
