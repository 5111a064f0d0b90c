/*
 * Bottom sheet that unlocks one episode in one of three ways: watching a rewarded ad, paying
 * coins, or opening the VIP screen. For ordinary dramas, coins go through PayCoin.unlock with a
 * source-id-index tag. For dramas whose source is "custom", both the ad and the coin paths check
 * the episode id with Api.verify. A collector started in init keeps the balance text current and
 * is cancelled on dismiss. Coroutines run in the host FragmentActivity's lifecycleScope when there
 * is one, and in a new MainScope otherwise.
 */
package com.tools.app.ui.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.`fun`.report.sdk.FunReportSdk
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sweet.candy.video.R
import com.tools.app.FeatureFlags
import com.tools.app.base.AppSettings
import com.tools.app.base.BaseActivity
import com.tools.app.common.AdCallback
import com.tools.app.common.AdHelper
import com.tools.app.common.findFragmentActivity
import com.tools.app.common.showToast
import com.tools.app.db.Drama
import com.tools.app.mvi.Api
import com.tools.app.mvi.Data
import com.tools.app.ui.RechargeActivity
import com.tools.app.ui.VipActivity
import com.tools.pay.PayCoin
import databinding.DialogUnlockBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * success gets true only after an unlock goes through. It gets false on close, on cancel and on a
 * failed unlock. The VIP button does not call it.
 */
class UnlockDialog(
    private val activity: Activity,
    private val drama: Drama,
    private val episodeIndex: Int,
    private val episodeId: String,
    success: (Boolean) -> Unit
) : BottomSheetDialog(activity) {

    private val binding: DialogUnlockBinding = DialogUnlockBinding.inflate(LayoutInflater.from(activity))
    /**
     * Kept so the dismiss listener can cancel the balance collector.
     */
    private var balanceJob: Job? = null

    init {
        setContentView(binding.root)

        binding.coinGroup.visibility = if (FeatureFlags.RECHARGE_ENABLE) View.VISIBLE else View.GONE

        // The label and the coin check both read Data.unlockPrice(), so the price shown is the one
        // that is charged.
        binding.costText.text = activity.getString(R.string.cost_coin_to_unlock, Data.unlockPrice())
        binding.closeButton.setOnClickListener {
            dismiss()
            success(false)
        }
        binding.adUnlockButton.setOnClickListener {
            FunReportSdk.b().g("unlock_ad_click")
            AdHelper.showRewardAd(activity, object : AdCallback() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    dismiss()
                    // Only custom dramas need a backend check; for any other source, closing the
                    // ad counts as the unlock.
                    if (drama.source == "custom") {
                        resolveScope().launch { unlockAfterAd(success) }
                    } else {
                        success(true)
                    }
                }
                override fun onAdLoadFailed() {
                    super.onAdLoadFailed()
                    showToast(R.string.ad_load_error)
                }
            })
        }
        binding.vipButton.setOnClickListener {
            FunReportSdk.b().g("unlock_vip_click")
            VipActivity.Starter.start(activity)
        }
        binding.autoRenewSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppSettings.autoRenew = isChecked
        }
        // The listener is attached first, so this line writes the stored value back to
        // AppSettings.autoRenew unchanged.
        binding.autoRenewSwitch.isChecked = AppSettings.autoRenew
        binding.coinUnlockButton.setOnClickListener {
            FunReportSdk.b().g("unlock_coin_click")
            // Example: with a balance of 20 and a price of 30, the check fails, the recharge
            // screen opens and no unlock is tried.
            if (PayCoin.balance() < Data.unlockPrice()) {
                showToast(R.string.coin_not_enough)
                RechargeActivity.start(activity, true)
                return@setOnClickListener
            }
            resolveScope().launch {
                if (activity is BaseActivity) {
                    activity.showLoading(activity.getString(R.string.unlock_ing))
                }
                val result = if (drama.source != "custom") {
                    // Example: source "x", id 42 and episodeIndex 3 give the tag "x-42-3".
                    val tag = drama.source + "-" + drama.id + "-" + episodeIndex
                    PayCoin.unlock(Data.unlockPrice(), tag)
                } else {
                    // An empty episodeId short-circuits to false without calling Api.verify.
                    episodeId.isNotEmpty() && Api.verify(episodeId)
                }
                // Loading is hidden before the result is handled, whether the unlock passed or
                // failed.
                if (activity is BaseActivity) {
                    activity.hideLoading()
                }
                if (result) {
                    dismiss()
                    showToast(R.string.unlock_success)
                    success(true)
                } else {
                    showToast(R.string.unlock_fail)
                    success(false)
                }
            }
        }
        // Runs on every way out, including cancel, so the balance collector always stops with the
        // dialog.
        setOnDismissListener {
            balanceJob?.cancel()
            balanceJob = null
        }
        // A back press or a tap outside reports false. Dismiss follows cancel, so the collector
        // stops here too.
        setOnCancelListener { success(false) }

        // Keeps the shown coin balance in sync until the dialog is dismissed
        balanceJob = resolveScope().launch {
            PayCoin.balanceFlow().collect {
                binding.coinBalanceText.text = activity.getString(R.string.coin_balance, it)
            }
        }
    }

    /** After the ad, the backend verifies the episode of a custom drama, as the coin unlock does. */
    private suspend fun unlockAfterAd(success: (Boolean) -> Unit) {
        val result = episodeId.isNotEmpty() && Api.verify(episodeId)
        showToast(if (result) R.string.unlock_success else R.string.unlock_fail)
        success(result)
    }

    /**
     * The lifecycleScope ties the work to the activity's lifetime. The MainScope fallback still
     * runs on the main thread, so the view updates stay safe.
     */
    private fun resolveScope(): CoroutineScope {
        return findFragmentActivity(activity)?.lifecycleScope ?: MainScope()
    }

    /**
     * The binding is inflated when the dialog is built, so the title can be set at any time after
     * that.
     */
    fun setTitle(title: String) {
        binding.titleText.text = title
    }

}
