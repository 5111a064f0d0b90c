// Stand-in for the billing and sign-in service: serves the SKUs of catalogue.json, signs in a
// local account, and answers unpaid unless a test's own call has set `paid`.
package com.tools.pay

import android.app.Activity
import android.view.View
import callback.PayCallback
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.tools.app.common.periodDays
import kotlinx.coroutines.flow.MutableStateFlow
import model.Sku
import model.User
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object PaySdk {

    /** Billing answers paid only once a test has set this. */
    var paid = false

    val user = MutableStateFlow<User?>(null)

    internal val catalogueJson: JsonObject by lazy {
        Gson().fromJson(PaySdk::class.java.getResource("/catalogue.json")!!.readText(), JsonObject::class.java)
    }

    var skus: List<Sku>? = catalogue("skus")

    internal inline fun <reified T> catalogue(name: String): List<T> =
        Gson().fromJson(catalogueJson[name], TypeToken.getParameterized(List::class.java, T::class.java).type)

    suspend fun querySkus(): List<Sku>? = skus

    suspend fun refresh(): User? = user.value

    fun bindPayButton(view: View) {}

    fun canLogin() = user.value == null

    fun login(activity: Activity) = signIn(activity.packageName)

    fun loginWechat(appId: String, callback: PayCallback) {
        callback.onStart()
        signIn(appId)
        callback.onSuccess()
    }

    private fun signIn(id: String) {
        user.value = User(userId = id.hashCode().toUInt().toString())
    }

    fun isAuthorized() = user.value != null

    fun pay(activity: Activity, sku: Sku, onSuccess: () -> Unit) {
        if (!paid) return
        val expire = Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(periodDays[sku.type].toLong()))
        user.value = user.value?.copy(isVip = true, expireDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(expire))
        onSuccess()
    }
}
