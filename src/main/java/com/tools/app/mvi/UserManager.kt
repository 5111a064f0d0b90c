/*
 * Exposes PaySdk's account state through a narrower facade: the current user, the sign-in status
 * and a refresh.
 */
package com.tools.app.mvi

import com.tools.pay.PaySdk
import kotlinx.coroutines.flow.StateFlow
import model.User

object UserManager {

    /** The signed-in account, null while signed out. */
    val userFlow: StateFlow<User?> get() = PaySdk.user

    fun isLoggedIn() = PaySdk.isAuthorized()

    suspend fun refreshUserInfo() = PaySdk.refresh()
}
