// Stand-in for the ad network: no ad shows; each request reports the ad closed at once, or failed
// to load when a test has set `noFill`.
package com.tools.app.common

import android.app.Activity

object AdHelper {

    var noFill = false

    fun showAd(activity: Activity, onClosed: () -> Unit) = onClosed()

    fun showRewardAd(activity: Activity, callback: AdCallback) =
        if (noFill) callback.onAdLoadFailed() else callback.onAdClosed()
}
