// Stand-in for the ad network: no ad shows; each request is counted and reports the ad closed at
// once, or failed to load when a test has set `noFill`.
package com.tools.app.common

import android.app.Activity

object AdHelper {

    var noFill = false

    var requests = 0

    fun showAd(activity: Activity, onClosed: () -> Unit) {
        requests++
        onClosed()
    }

    fun showRewardAd(activity: Activity, callback: AdCallback) {
        requests++
        if (noFill) callback.onAdLoadFailed() else callback.onAdClosed()
    }
}
