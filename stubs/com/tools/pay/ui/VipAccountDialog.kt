// Stand-in for the billing service's find-account dialog: answers whether the signed-in account
// holds VIP.
package com.tools.pay.ui

import android.app.Activity
import android.app.AlertDialog
import com.tools.pay.PaySdk

class VipAccountDialog(activity: Activity, onResult: (Boolean) -> Unit) : AlertDialog(activity) {
    init {
        setMessage("VIP?")
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ -> onResult(PaySdk.user.value?.isVip == true) }
    }
}
