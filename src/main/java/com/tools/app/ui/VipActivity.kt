/*
 * Shows a paid-membership page: it queries purchasable SKUs from PaySdk, picks one of three
 * layouts from how those SKUs split across the two pay channels, and lets the user choose a
 * channel and a SKU. The shared fields skus, payChannel, skuMode and couponBinding feed
 * selectedSku, which both refreshPayButton and onPayClick read, so every channel or selection
 * change goes through refreshSkuList or refreshPayButton. onCreate runs initView before loadData,
 * and the coupon views exist only after loadData has chosen COUPON mode. A successful payment runs
 * the static callback passed to start and then leaves the page.
 */
package com.tools.app.ui

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.openid.sdk.FunOpenIDSdk
import com.`fun`.report.sdk.FunReportSdk
import com.google.gson.annotations.SerializedName
import com.sweet.candy.video.R
import com.tools.app.CountDownManager
import com.tools.app.PermissionTool
import com.tools.app.base.AppSettings
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.dailyPrice
import com.tools.app.common.dp2px
import com.tools.app.common.formatPrice
import com.tools.app.common.gson
import com.tools.app.common.hasPhoneStatePermission
import com.tools.app.common.isAuthRequired
import com.tools.app.common.loadImage
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openUserAgreement
import com.tools.app.common.openVipSubscribe
import com.tools.app.common.openVipTerms
import com.tools.app.common.originalPriceText
import com.tools.app.common.renewPeriodText
import com.tools.app.common.requireAgreeManually
import com.tools.app.common.roundCorners
import com.tools.app.common.screenWidth
import com.tools.app.common.showToast
import com.tools.app.common.skuPeriodText
import com.tools.app.common.splitTime
import com.tools.app.common.twoDigits
import com.tools.app.mvi.UserManager
import com.tools.app.ui.dialog.AuthDialog
import com.tools.app.utils.AssetReader
import com.tools.app.utils.SpanUtils
import com.tools.app.view.DrawableBuilder
import com.tools.pay.PaySdk
import com.tools.pay.ui.VipAccountDialog
import databinding.CouponBinding
import databinding.CommentItemBinding
import databinding.SkuItemBinding
import databinding.VipActivityBinding
import model.Sku
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import java.util.concurrent.TimeUnit

class VipActivity : BaseActivity() {

    /**
     * The three layouts loadData can choose: a scrollable SKU list, a two-price coupon panel, or a
     * single fixed SKU.
     */
    private enum class SkuMode {
        NORMAL,
        COUPON,
        ONE_SKU
    }

    private lateinit var mBinding: VipActivityBinding

    /**
     * Stays null unless COUPON mode inflated the coupon stub, which is why every use of it is
     * null-safe.
     */
    private var couponBinding: CouponBinding? = null

    private var skuMode = SkuMode.NORMAL

    private val skuAdapter = SkuAdapter()

    /**
     * 1 is set by the alipay buttons and 0 by the wechat buttons; while it is -1 the channel
     * filter in refreshSkuList matches no SKU.
     */
    private var payChannel = -1

    /**
     * Every SKU from the last query across both channels, filtered by payChannel only when shown
     * or chosen.
     */
    private val skus = arrayListOf<Sku>()

    /**
     * True only when the page was opened through startAsRoot, which is the only place that puts
     * this extra.
     */
    private val isRoot by lazy {
        intent.getBooleanExtra("isRoot", false)
    }

    /**
     * Returns the unfinished builder so refreshPayButton can append renewal text before create().
     * payType 2 swaps both link texts and targets to the terms and subscription pages; any other
     * payType, or a null sku, links to the user agreement and privacy policy.
     */
    private fun buildAgreementSpan(sku: Sku?) = SpanUtils.with(mBinding.agreementCheck)
        .append(getString(R.string.vip_check_tip_part1))
        .append(getString(if (sku?.payType == 2) R.string.vip_terms else R.string.user_agreement))
        .setClickSpan(object: ClickableSpan() {

            override fun onClick(widget: View) {
                if (sku?.payType == 2) {
                    openVipTerms(this@VipActivity)
                } else {
                    openUserAgreement(this@VipActivity)
                }
            }
        })
        .append(getString(R.string.vip_check_tip_part2))
        .append(getString(if (sku?.payType == 2) R.string.vip_subscribe else R.string.privacy_policy))
        .setClickSpan(object: ClickableSpan() {

            override fun onClick(widget: View) {
                if (sku?.payType == 2) {
                    openVipSubscribe(this@VipActivity)
                } else {
                    openPrivacyPolicy(this@VipActivity)
                }
            }
        })

    /**
     * Returns null when nothing matches, which callers treat as no selection.
     */
    private fun selectedSku(): Sku? {
        return when (skuMode) {
            // Sorts the current channel's SKUs by ascending price, so with prices 30 and 50 a
            // checked coupon picks 30 and an unchecked one picks 50.
            SkuMode.COUPON -> skus.filter { it.channel == payChannel }
                .sortedBy { it.price }
                .let { if (couponBinding?.couponCheck?.isChecked == true) it.firstOrNull() else it.lastOrNull() }

            SkuMode.ONE_SKU -> skus.firstOrNull()

            SkuMode.NORMAL -> skuAdapter.getSelectedSku()
        }
    }

    private fun initCouponStyle() {
        // A ViewStub can be inflated only once; this runs once, from the single loadData call in
        // onCreate.
        val couponBinding = CouponBinding.bind(mBinding.couponStub.inflate())
        couponBinding.alipay.setOnClickListener {
            selectChannel(1)
            refreshSkuList()
        }
        couponBinding.wechat.setOnClickListener {
            selectChannel(0)
            refreshSkuList()
        }
        // Starts checked so the cheaper SKU is chosen first; toggling only needs refreshPayButton
        // because selectedSku reads the checkbox directly.
        couponBinding.couponCheck.isChecked = true
        couponBinding.couponCheck.setOnCheckedChangeListener { _, _ ->
            refreshPayButton()
        }
        // The 48 hour countdown starts again once it has run out or the clock went backwards
        var startTime = AppSettings.couponStartTime
        // On first use the current time is stored as the start of the countdown.
        if (startTime <= 0L) {
            startTime = System.currentTimeMillis()
            AppSettings.couponStartTime = startTime
        }
        // For a start 10 hours ago remaining is 38 hours; for 50 hours ago it is -2 hours, so the
        // start is reset to now and the full 48 hours are shown.
        val total = TimeUnit.HOURS.toMillis(48)
        val elapsed = System.currentTimeMillis() - startTime
        var remaining = total - elapsed
        if (elapsed < 0L || remaining <= 0L) {
            AppSettings.couponStartTime = System.currentTimeMillis()
            remaining = total
        }
        // Ticks once a second; the four parts from splitTime fill the days, hours, minutes and
        // seconds fields, and the finish callback does nothing.
        CountDownManager.start(
            this,
            remaining,
            TimeUnit.SECONDS.toMillis(1),
            {
                val time = splitTime(it)
                couponBinding.days.text = twoDigits(time[0])
                couponBinding.hours.text = twoDigits(time[1])
                couponBinding.minutes.text = twoDigits(time[2])
                couponBinding.seconds.text = twoDigits(time[3])
            },
            { }
        )
        // Stored only after its listeners are set; updateChannelVisibility and selectChannel use
        // this field right after this method returns in loadData.
        this.couponBinding = couponBinding
    }

    private fun loadData() {
        lifecycleScope.launch {
            // A null query result counts as empty, which ends in NORMAL mode with both channel
            // buttons hidden.
            val all = PaySdk.querySkus() ?: emptyList()
            val aliSkus = all.filter { it.channel == 1 }
            val wxSkus = all.filter { it.channel == 0 }
            // Exactly one SKU gives ONE_SKU before anything else. COUPON needs at least one
            // channel with SKUs and each non-empty channel to hold exactly two SKUs of the same
            // type, for example two alipay and two wechat SKUs all of type 4; three wechat SKUs
            // fall back to NORMAL.
            skuMode = when {
                all.size == 1 -> SkuMode.ONE_SKU
                (aliSkus.isNotEmpty() && wxSkus.isNotEmpty()) && ((aliSkus.size == 2 && aliSkus[0].type == aliSkus[1].type) && (wxSkus.size == 2 && wxSkus[0].type == wxSkus[1].type)) ||
                        ((aliSkus.isNotEmpty() && wxSkus.isEmpty()) && (aliSkus.size == 2 && aliSkus[0].type == aliSkus[1].type)) ||
                        ((aliSkus.isEmpty() && wxSkus.isNotEmpty()) && (wxSkus.size == 2 && wxSkus[0].type == wxSkus[1].type)) -> SkuMode.COUPON

                else -> SkuMode.NORMAL
            }
            when (skuMode) {
                SkuMode.COUPON -> {
                    mBinding.recyclerView.visibility = View.GONE
                    initCouponStyle()
                }

                SkuMode.ONE_SKU -> {
                    mBinding.recyclerView.visibility = View.GONE
                }

                else -> mBinding.recyclerView.visibility = View.VISIBLE
            }
            // skus must be filled before the channel is chosen and refreshSkuList runs, otherwise
            // the list would be filtered from stale data.
            skus.clear()
            skus.addAll(all)
            updateChannelVisibility(aliSkus.isNotEmpty(), wxSkus.isNotEmpty())
            refreshSkuList()
        }
        // Runs in its own coroutine alongside the SKU query; its result is not read here.
        lifecycleScope.launch {
            PaySdk.refresh()
        }
        lifecycleScope.launch {
            // collectLatest drops an unfinished update when a newer user value arrives; a null
            // user shows the app name and the default avatar.
            UserManager.userFlow.collectLatest {
                if (it?.isVip == true) {
                    mBinding.vipBadge.visibility = View.VISIBLE
                    mBinding.vipStatus.text = getString(R.string.vip_expire, it.expireDate)
                } else {
                    mBinding.vipBadge.visibility = View.GONE
                    mBinding.vipStatus.text = getString(R.string.not_vip)
                }
                if (it != null) {
                    // An empty nickname falls back to the user id.
                    mBinding.idText.text = "ID：${it.nickName.ifEmpty { it.userId }}"
                    mBinding.avatar.loadImage(it.avatar, R.drawable.avatar)
                } else {
                    mBinding.idText.text = getString(R.string.app_name)
                    mBinding.avatar.setImageResource(R.drawable.avatar)
                }
            }
        }
    }

    private fun initView() {
        PaySdk.bindPayButton(mBinding.payBtn)
        // The agreement box starts checked unless manual agreement is required.
        mBinding.agreementCheck.isChecked = !requireAgreeManually()
        // With no SKU yet, the agreement shows the non-subscription links until refreshPayButton
        // rebuilds it.
        mBinding.agreementCheck.text = buildAgreementSpan(null).create()
        mBinding.avatar.setOnClickListener {
            if (PaySdk.canLogin()) {
                PaySdk.login(this)
            }
        }
        mBinding.back.setOnClickListener {
            onBackPressed()
        }
        mBinding.findAccount.setOnClickListener {
            VipAccountDialog(this) {
                if (it) {
                    showToast(R.string.pay_sdk_welcome_vip)
                    finishWithCallback()
                } else {
                    showToast(R.string.pay_sdk_failed_to_find_account)
                }
            }.show()
        }
        mBinding.info.roundCorners(10f)
        // （屏幕宽度-两侧边距-item宽度）/分割线等分份数
        val spacing = (screenWidth - 26.dp2px - 110.dp2px * 3) / 6
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mBinding.recyclerView.addItemDecoration(SpacingDecoration(spacing))
        mBinding.recyclerView.adapter = skuAdapter
        mBinding.alipay.roundCorners(5f)
        mBinding.alipay.setOnClickListener {
            selectChannel(1)
            refreshSkuList()
        }
        mBinding.wechat.roundCorners(5f)
        mBinding.wechat.setOnClickListener {
            selectChannel(0)
            refreshSkuList()
        }
        mBinding.payBtn.setOnClickListener {
            onPayClick()
        }
        mBinding.commentList.layoutManager = LinearLayoutManager(this)
        mBinding.commentList.adapter = CommentAdapter(this)
    }

    /**
     * Checks run in order: report event, no SKU does nothing, an unchecked agreement shows a toast
     * and shakes the box, missing authorization opens AuthDialog, and only then does payment
     * start.
     */
    private fun onPayClick() {
        FunReportSdk.b().g("d_y_b")
        val sku = selectedSku()
        if (sku == null) return
        if (!mBinding.agreementCheck.isChecked) {
            showToast(getString(R.string.plz_agree_pay_user_agreement))
            // 抖动动画
            val shake = ObjectAnimator.ofFloat(mBinding.agreementCheck, View.TRANSLATION_X, -30f, 30f, -30f, 30f, 0f)
            // Moves the box 30 px left and right twice over 500 ms and ends back at its own
            // position.
            shake.duration = 500
            shake.start()
            return
        }
        if (isAuthRequired() && !PaySdk.isAuthorized()) {
            AuthDialog(this).show()
            return
        }
        // Only the success callback is given; on success the toast is shown before leaving the
        // page.
        PaySdk.pay(this, sku, {
            showToast(R.string.pay_sdk_pay_success)
            finishWithCallback()
        })
    }

    /**
     * Rebuilds the pay button, badge and agreement text for the current mode and SKU; with no SKU
     * only the plain label is set.
     */
    private fun refreshPayButton() {
        val btnSku = selectedSku()
        if (btnSku == null) {
            mBinding.payBtn.setText(R.string.pay_vip_now)
            return
        }
        when (skuMode) {
            SkuMode.NORMAL -> {
                // Trial SKUs use the trial label; the price is appended in a larger font after the
                // label.
                mBinding.payBtn.text = SpanUtils.with(mBinding.payBtn)
                    .append(getString(if (btnSku.isTrial) R.string.pay_vip_trial_now else R.string.pay_vip_now_money))
                    .append(btnSku.price.formatPrice()).setFontSize(22, true)
                    .create()
                mBinding.payBtnBadge.visibility = View.GONE
            }

            SkuMode.COUPON -> {
                mBinding.payBtnBadge.visibility = View.VISIBLE
                // The badge shows the daily price of whichever coupon SKU the checkbox currently
                // selects.
                mBinding.payBtnBadge.text = getString(R.string.pay_btn_badge_text, dailyPrice(btnSku))
                mBinding.payBtn.setText(R.string.pay_vip_now)
            }

            SkuMode.ONE_SKU -> {
                mBinding.payBtnBadge.visibility = View.GONE
                // ONE_SKU shows the SKU's period and price in its own text view instead of the
                // list.
                mBinding.oneSku.visibility = View.VISIBLE
                mBinding.oneSku.text = getString(R.string.one_sku_price, skuPeriodText(btnSku), btnSku.price.formatPrice())
                mBinding.payBtn.setText(R.string.pay_vip_now)
            }
        }
        // For payType 2 the agreement also states the renewal price and the renewal period.
        mBinding.agreementCheck.text = buildAgreementSpan(btnSku).apply {
            if (btnSku.payType == 2) {
                append(getString(R.string.vip_check_tip_part3))
                append(btnSku.renewPrice.formatPrice())
                append(getString(R.string.vip_check_tip_part4))
                append(renewPeriodText(btnSku))
                append(getString(R.string.vip_check_tip_part5))
            }
        }.create()
    }

    /**
     * The callback is cleared after running because it lives in the companion object and would
     * otherwise fire again on a later finish.
     */
    private fun finishWithCallback() {
        pendingCallback?.invoke()
        pendingCallback = null
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE blocks screenshots and screen recording of this window, and is set before
        // the content view is created.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
        mBinding = VipActivityBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        initView()
        loadData()
        FunReportSdk.b().g("d_y")

        // This report event is sent at most once, on the first opening recorded in AppSettings.
        if (AppSettings.isFirstOpenVip) {
            AppSettings.isFirstOpenVip = false
            if (FunReportSdk.b().f()) {
                FunReportSdk.b().g("is_ibu_user")
            }
        }

        // initReportSdk runs right away when the phone-state permission is held, otherwise when
        // PermissionTool invokes the callback.
        if (!hasPhoneStatePermission()) {
            PermissionTool.request(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE to
                            getString(R.string.permission_apply_phone_state),
                ),
            ) {
                initReportSdk()
            }
        } else {
            initReportSdk()
        }
    }

    /**
     * When opened by startAsRoot, leaving this page opens MainActivity before the page closes.
     */
    override fun onBackPressed() {
        if (isRoot) {
            MainActivity.start(this)
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun hasTitleBar() = false

    override fun isTranslucent() = true

    private fun initReportSdk() {
        FunReportSdk.b().j()
        FunOpenIDSdk.onRPSPermissionGranted()
        FunReportSdk.b().a()
    }

    /**
     * Updates the highlight on both the regular and the coupon channel buttons so the two sets
     * stay in step.
     */
    private fun selectChannel(channel: Int) {
        payChannel = channel
        mBinding.alipay.isSelected = payChannel == 1
        mBinding.wechat.isSelected = payChannel == 0
        couponBinding?.alipay?.isSelected = payChannel == 1
        couponBinding?.wechat?.isSelected = payChannel == 0
    }

    /**
     * COUPON prefers wechat when both channels exist, while NORMAL prefers alipay; ONE_SKU hides
     * both buttons and leaves payChannel untouched, which is fine because selectedSku then ignores
     * the channel.
     */
    private fun updateChannelVisibility(aliEnable: Boolean, wxEnable: Boolean) {
        when (skuMode) {
            SkuMode.ONE_SKU -> {
                mBinding.wechat.visibility = View.GONE
                mBinding.alipay.visibility = View.GONE
            }

            SkuMode.COUPON -> {
                if (aliEnable && wxEnable) {
                    couponBinding?.wechat?.visibility = View.VISIBLE
                    couponBinding?.alipay?.visibility = View.VISIBLE
                    selectChannel(0)
                } else if (wxEnable) {
                    couponBinding?.wechat?.visibility = View.VISIBLE
                    couponBinding?.alipay?.visibility = View.GONE
                    selectChannel(0)
                } else if (aliEnable) {
                    couponBinding?.wechat?.visibility = View.GONE
                    couponBinding?.alipay?.visibility = View.VISIBLE
                    selectChannel(1)
                } else {
                    // With no SKUs in either channel no channel is selected, so payChannel keeps
                    // its previous value.
                    couponBinding?.wechat?.visibility = View.GONE
                    couponBinding?.alipay?.visibility = View.GONE
                }
            }

            else -> {
                if (aliEnable && wxEnable) {
                    mBinding.wechat.visibility = View.VISIBLE
                    mBinding.alipay.visibility = View.VISIBLE
                    selectChannel(1)
                } else if (wxEnable) {
                    mBinding.wechat.visibility = View.VISIBLE
                    mBinding.alipay.visibility = View.GONE
                    selectChannel(0)
                } else if (aliEnable) {
                    mBinding.wechat.visibility = View.GONE
                    mBinding.alipay.visibility = View.VISIBLE
                    selectChannel(1)
                } else {
                    mBinding.wechat.visibility = View.GONE
                    mBinding.alipay.visibility = View.GONE
                }
            }
        }
    }

    /**
     * setItems moves the list selection back to the first item, so the pay button is refreshed
     * afterwards.
     */
    private fun refreshSkuList() {
        skuAdapter.setItems(skus.filter { it.channel == payChannel }.toMutableList())
        refreshPayButton()
    }

    /**
     * 多个Sku Item之间的间距
     */
    inner class SpacingDecoration(private val horizontalMargin: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = horizontalMargin
            outRect.right = horizontalMargin
        }
    }

    inner class SkuAdapter : RecyclerView.Adapter<SkuViewHolder>() {

        /**
         * Reset to the first item on every setItems call.
         */
        private var selectedPosition = 0

        private val items = arrayListOf<Sku>()

        fun setItems(value: List<Sku>) {
            items.clear()
            items.addAll(value)
            selectedPosition = 0
            notifyDataSetChanged()
        }

        fun getSelectedSku(): Sku? {
            // Null for an empty list or an out-of-range position.
            return items.getOrNull(selectedPosition)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
            val binding = SkuItemBinding.inflate(LayoutInflater.from(this@VipActivity), parent, false)
            return SkuViewHolder(binding)
        }

        override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
            val sku = items[position]
            with(holder.binding) {
                root.isSelected = selectedPosition == position
                // Only the first item carries the new tag.
                newTag.visibility = if (position == 0) View.VISIBLE else View.GONE
                title.text = sku.name
                // Type 4 SKUs show a per-day price; others show the full price.
                price.text = if (sku.type == 4) {
                    SpanUtils().append("￥").setFontSize(15, true).append(dailyPrice(sku)).append("/天").setFontSize(15, true).create()
                } else {
                    SpanUtils().append("￥").setFontSize(15, true).append(sku.price.formatPrice()).create()
                }
                originalPrice.text = originalPriceText(sku)
                // 中划线
                when {
                    // Both branches set the flag because recycled views keep the strike-through
                    // from their previous item.
                    sku.desc.isNullOrEmpty() -> {
                        originalPrice.paintFlags = originalPrice.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
                    }

                    else -> {
                        originalPrice.paintFlags = originalPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                }
            }
            holder.itemView.setOnClickListener {
                // bindingAdapterPosition is read at click time because the bound position can be
                // stale; if it is -1, getSelectedSku returns null.
                selectedPosition = holder.bindingAdapterPosition
                notifyDataSetChanged()
                refreshPayButton()
            }
        }
    }

    inner class SkuViewHolder(val binding: SkuItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * pendingCallback is shared by all instances; start always replaces it, even with null, while
     * startAsRoot leaves any earlier callback in place.
     */
    companion object Starter {

        private var pendingCallback: (() -> Unit)? = null

        fun start(context: Context, callback: (() -> Unit)? = null) {
            setCallback(callback)
            val intent = Intent(context, VipActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun startAsRoot(context: Context) {
            val intent = Intent(context, VipActivity::class.java)
            intent.putExtra("isRoot", true)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun setCallback(callback: (() -> Unit)?) {
            pendingCallback = callback
        }
    }

    /**
     * One review entry from the vc.json asset; each tag is a dash-separated string of text, text
     * color and background color.
     */
    data class Comment(
        @field:SerializedName("name")
        var name: String = "",
        @field:SerializedName("desc")
        var desc: String = "",
        @field:SerializedName("tags")
        var tags: Array<String> = emptyArray(),
    )

    class CommentAdapter(context: Context) :
        RecyclerView.Adapter<BaseViewHolderWithBinding<CommentItemBinding>>() {

        /**
         * Parsed once when the adapter is created; a null parse result gives an empty list.
         */
        private val comments: List<Comment> = gson().fromJson<List<Comment>>(
            AssetReader.readText(context, "vc.json"),
            ParameterizedTypeImpl(Comment::class.java)
        ) ?: emptyList()

        override fun onBindViewHolder(
            holder: BaseViewHolderWithBinding<CommentItemBinding>,
            position: Int
        ) {
            val comment = comments[position]
            holder.binding.apply {
                // The avatar is looked up by name from the row position, so row 2 uses the
                // drawable named comment_avatar2.
                avatar.setImageResource(avatar.context.resources.getIdentifier("comment_avatar$position", "drawable", avatar.context.packageName))
                name.text = comment.name
                desc.text = comment.desc
                // Only one or two tags are shown; no tags or more than two hide both tag views.
                when (comment.tags.size) {
                    1 -> {
                        tag0.visibility = View.VISIBLE
                        tag1.visibility = View.GONE
                        // Part 0 is the text, part 1 the text color and part 2 the background
                        // color, so "Fast-#FFFFFF-#FF5500" gives white text on an orange pill.
                        comment.tags[0].split("-").let {
                            tag0.text = it[0]
                            tag0.setTextColor(Color.parseColor(it[1]))
                            tag0.background = DrawableBuilder.create()
                                .cornerRadius(16.dp2px)
                                .solidColor(Color.parseColor(it[2]))
                                .build()
                        }
                    }

                    2 -> {
                        tag0.visibility = View.VISIBLE
                        tag1.visibility = View.VISIBLE
                        comment.tags[0].split("-").let {
                            tag0.text = it[0]
                            tag0.setTextColor(Color.parseColor(it[1]))
                            tag0.background = DrawableBuilder.create()
                                .cornerRadius(16.dp2px)
                                .solidColor(Color.parseColor(it[2]))
                                .build()
                        }
                        comment.tags[1].split("-").let {
                            tag1.text = it[0]
                            tag1.setTextColor(Color.parseColor(it[1]))
                            tag1.background = DrawableBuilder.create()
                                .cornerRadius(16.dp2px)
                                .solidColor(Color.parseColor(it[2]))
                                .build()
                        }
                    }

                    else -> {
                        tag0.visibility = View.GONE
                        tag1.visibility = View.GONE
                    }
                }
                // The divider is hidden on the last row only.
                divider.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolderWithBinding<CommentItemBinding> {
            val binding = CommentItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BaseViewHolderWithBinding(binding)
        }

        override fun getItemCount() = comments.size

    }
}
