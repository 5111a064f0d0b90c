/*
 * Shared helpers for SKU pricing, time splitting, unit conversion, view styling, links, images and
 * toasts; most reach resources through App.instance. A SKU's type indexes both periodDays and the
 * periods string array, so the two must stay in step. dailyPrice divides the price by those days
 * to two places, rounding half up, then trims zeros: 19.9 over 7 days is 2.842… and shows "2.84",
 * and 30 over 30 days shows "1".
 */
package com.tools.app.common

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Outline
import android.net.Uri
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.sweet.candy.video.R
import com.tools.app.App
import model.Sku
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The price as text, without trailing zeros: 19.90 gives "19.9", 30.0 gives "30". */
fun Double.formatPrice(): String = BigDecimal.valueOf(this).stripTrailingZeros().toPlainString()

/** Days in the period of each [Sku.type], in the order of the string array `periods`. */
internal val periodDays = intArrayOf(1, 7, 30, 90, 365)

/**
 * A type outside the array's range throws.
 */
private fun periodName(sku: Sku): String = App.instance.resources.getStringArray(R.array.periods)[sku.type]

/** The price of one day of the SKU's period, to the cent. */
fun dailyPrice(sku: Sku): String =
    BigDecimal.valueOf(sku.price).divide(BigDecimal(periodDays[sku.type]), 2, RoundingMode.HALF_UP).toDouble().formatPrice()

/** The description, or else the regular price that the offer undercuts. */
fun originalPriceText(sku: Sku): String = sku.desc?.ifEmpty { null } ?: "￥${sku.renewPrice.formatPrice()}"

fun skuPeriodText(sku: Sku) = "1" + periodName(sku)

fun renewPeriodText(sku: Sku) = periodName(sku)

/** Days, hours, minutes and seconds of [ms]. */
fun splitTime(ms: Long): IntArray {
    // Fractions of a second are dropped before splitting.
    val s = TimeUnit.MILLISECONDS.toSeconds(ms)
    // Each unit is taken modulo the next larger one, and days are unbounded: 90,061,000 ms gives 1
    // day, 1 hour, 1 minute and 1 second.
    return intArrayOf((s / 86400).toInt(), (s / 3600 % 24).toInt(), (s / 60 % 60).toInt(), (s % 60).toInt())
}

fun twoDigits(n: Int) = "%02d".format(n)

/**
 * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
 */
val Int.dp2px: Int get() = (this * App.instance.resources.displayMetrics.density + 0.5f).toInt()

val screenWidth: Int get() = App.instance.resources.displayMetrics.widthPixels

fun View.roundCorners(dp: Float) {
    // The radius is fixed in pixels at the time of the call.
    val radius = dp * resources.displayMetrics.density
    outlineProvider = object : ViewOutlineProvider() {
        // Reads the view's current size each time the outline is asked for, so the corners follow
        // resizes.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    // Without clipping, the outline would shape only shadows, not the drawn content.
    clipToOutline = true
}

fun setCornerRadius(view: View, dp: Float) = view.roundCorners(dp)

fun gson() = Gson()

/** The type List<[cls]>. */
class ParameterizedTypeImpl(private val cls: Class<*>) : ParameterizedType {
    // Gson reads a JSON array into List<cls> from this type, which erasure would otherwise lose.
    override fun getRawType(): Type = List::class.java
    override fun getActualTypeArguments(): Array<Type> = arrayOf(cls)
    override fun getOwnerType(): Type? = null
}

fun hasPhoneStatePermission() =
    ContextCompat.checkSelfPermission(App.instance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

/** App setting: buying needs a signed-in account. */
fun isAuthRequired() = true

/** App setting: the agreement box starts unticked, so the user must tick it. */
fun requireAgreeManually() = true

/**
 * url is a string resource id; the new-task flag lets a non-activity context start the viewer.
 */
private fun openUrl(context: Context, url: Int) = context.startActivity(
    Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)

fun openUserAgreement(context: Context) = openUrl(context, R.string.user_agreement_url)

fun openPrivacyPolicy(context: Context) = openUrl(context, R.string.privacy_policy_url)

fun openVipTerms(context: Context) = openUrl(context, R.string.vip_terms_url)

fun openVipSubscribe(context: Context) = openUrl(context, R.string.vip_subscribe_url)

/** Shows [placeholder] until the image at [url] has loaded; keeps it when there is none. */
fun ImageView.loadImage(url: String?, placeholder: Int) {
    // The placeholder shows at once and stays if the load fails.
    setImageResource(placeholder)
    if (url.isNullOrEmpty()) return
    thread {
        // Downloads off the main thread. Any failure yields null and is dropped, and the bitmap is
        // posted back to the UI thread.
        runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()?.let { post { setImageBitmap(it) } }
    }
}

fun showToast(text: CharSequence) = Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()

fun showToast(resId: Int) = showToast(App.instance.getString(resId))

/** The FragmentActivity behind [context], through its wrappers, or null. */
fun findFragmentActivity(context: Context?): FragmentActivity? = when (context) {
    is FragmentActivity -> context
    is ContextWrapper -> findFragmentActivity(context.baseContext)
    else -> null
}

/**
 * Both callbacks do nothing by default, so subclasses override only the ones they need.
 */
open class AdCallback {
    open fun onAdClosed() {}
    open fun onAdLoadFailed() {}
}
