// Stand-in for the drama backend: grants an episode to a signed-in account.
package com.tools.app.mvi

import com.tools.pay.PaySdk

object Api {
    suspend fun verify(episodeId: String) = PaySdk.isAuthorized()
}
