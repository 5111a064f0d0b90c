/*
 * Shows a login prompt that goes on only once the agreement checkbox is ticked, then starts a
 * PaySdk login with the app id from resources. On success it launches loginSuccessTask in the
 * scope from scope(), shows a toast and closes. The two text links open the user agreement and
 * privacy policy pages. The window is centred, as wide as dialogWidth() and as tall as its
 * content.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sweet.candy.video.R
import com.tools.app.base.BaseDialog
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openUserAgreement
import com.tools.app.common.setCornerRadius
import com.tools.app.common.showToast
import com.tools.pay.PaySdk
import databinding.DialogAuthBinding
import callback.PayCallback
import kotlinx.coroutines.launch

class AuthDialog(context: Context) : BaseDialog(context) {

    private val binding: DialogAuthBinding = DialogAuthBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        setCornerRadius(binding.root, 10f)

        binding.closeButton.setOnClickListener { dismiss() }
        binding.payButton.setOnClickListener {
            // An unticked box stops the login here, so the only effect is the toast.
            if (!binding.agreeCheckBox.isChecked) {
                showToast(R.string.pay_sdk_plz_agree_privacy)
                return@setOnClickListener
            }
            PaySdk.loginWechat(context.getString(R.string.wx_app_id), object : PayCallback {
                override fun onStart() {}
                override fun onSuccess() {
                    // The task is launched before dismiss(), in the coroutine scope returned by
                    // scope().
                    scope().launch { loginSuccessTask() }
                    showToast(R.string.login_success)
                    dismiss()
                }
                override fun onError(errorCode: Int, message: String) {}
            })
        }
        binding.userAgreementView.setOnClickListener { openUserAgreement(context) }
        binding.privacyPolicyView.setOnClickListener { openPrivacyPolicy(context) }

        window?.also { window ->
            window.setBackgroundDrawable(ColorDrawable())
            window.attributes = window.attributes.apply {
                width = dialogWidth()
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }

}
