// Stand-in for the coin service: serves the recharge items of catalogue.json, keeps the balance,
// and answers unpaid unless a test's own call has set PaySdk.paid.
package com.tools.pay

import android.app.Activity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import model.RechargeItem

object PayCoin {

    val coins = MutableStateFlow(0)

    /** The tags of the coin charges made. */
    val charges = mutableListOf<String>()

    var items: List<RechargeItem>? = PaySdk.catalogue("items")

    suspend fun fetchItems(): List<RechargeItem>? = items

    fun pay(activity: Activity, item: RechargeItem, onSuccess: () -> Unit) {
        if (!PaySdk.paid) return
        coins.value += item.coins
        onSuccess()
    }

    fun coinFlow(): StateFlow<Int> = coins

    fun balanceFlow() = coinFlow()

    fun balance() = coins.value

    /** Takes [price] from the balance when it holds that much. */
    suspend fun unlock(price: Int, tag: String): Boolean {
        if (coins.value < price) return false
        coins.value -= price
        charges += tag
        return true
    }
}
