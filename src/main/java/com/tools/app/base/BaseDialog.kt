/*
 * Base dialog giving a coroutine scope tied to the hosting activity, an account refresh and a
 * width for centred dialogs. Without a FragmentActivity behind the context, the scope is a fresh
 * MainScope. At density 3 a 1080 px screen gives 1080 − 2 × 96 = 888 px.
 */
package com.tools.app.base

import android.app.Dialog
import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.tools.app.common.dp2px
import com.tools.app.common.findFragmentActivity
import com.tools.app.common.screenWidth
import com.tools.app.mvi.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

open class BaseDialog(context: Context) : Dialog(context) {

    /** Ends with the activity that owns the dialog. */
    fun scope(): CoroutineScope = findFragmentActivity(context)?.lifecycleScope ?: MainScope()

    /** Runs after a sign-in: the account is read again. */
    suspend fun loginSuccessTask() {
        UserManager.refreshUserInfo()
    }

    /** A centred dialog spans the screen less its margins. */
    fun dialogWidth() = screenWidth - 2 * 32.dp2px
}
