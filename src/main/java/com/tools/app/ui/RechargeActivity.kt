/*
 * Shows coin recharge packages and lets the user pay for one through one of two payment channels.
 * The package list is fetched once and kept whole; refreshItems filters it by the selected channel
 * into the adapter's own list, which is shown in a two-column grid followed by one ad tile.
 * Channel taps and package taps update the selection and the pay button label. A pay tap checks
 * for a selected package, then the agreement box, then login, before calling PayCoin.pay. Coin
 * balance and user updates are collected from flows while the lifecycle scope is active.
 */
package com.tools.app.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.report.sdk.FunReportSdk
import com.sweet.candy.video.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.AdHelper
import com.tools.app.common.formatPrice
import com.tools.app.common.requireAgreeManually
import com.tools.app.common.isAuthRequired
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openUserAgreement
import com.tools.app.common.roundCorners
import com.tools.app.common.showToast
import com.tools.app.mvi.UserManager
import com.tools.app.ui.dialog.AuthDialog
import com.tools.app.ui.dialog.PaySuccessDialog
import com.tools.app.utils.SpanUtils
import com.tools.pay.PayCoin
import databinding.ActivityRechargeBinding
import databinding.ItemAdBinding
import databinding.ItemRechargeBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import model.RechargeItem

class RechargeActivity : BaseActivity() {
    private lateinit var binding: ActivityRechargeBinding


    // 充值项数据源
    private val adapter = RechargeAdapter()
    /**
     * Full, unfiltered package list from initData; the adapter never reads it directly and gets
     * only the channel-filtered copy.
     */
    private val items = mutableListOf<RechargeItem>()

    /**
     * Stays -1 until updateChannelVisibility picks a channel; 1 highlights the alipay view and 0
     * the wechat view.
     */
    private var selectedChannel = -1
    /**
     * Read lazily from the extra that start puts in the intent; false when it is absent.
     */
    private val showCost by lazy { intent.getBooleanExtra("extra", false) }

    override fun isEdgeToEdge() = true
    override fun hasTitleBar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRechargeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
        initData()
        FunReportSdk.b().g("recharge_show") // 充值界面展示
    }

    private fun initViews() {
        // Pre-checked unless requireAgreeManually returns true.
        binding.checkAgree.isChecked = !requireAgreeManually()
        binding.checkAgree.text = SpanUtils.with(binding.checkAgree)
            .append(getString(R.string.pay_sdk_recharge_check_tip))
            .append(getString(R.string.user_agreement)).setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openUserAgreement(this@RechargeActivity)
                }
            }).append(getString(R.string.vip_check_tip_part2))
            .append(getString(R.string.privacy_policy)).setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openPrivacyPolicy(this@RechargeActivity)
                }
            }).create()

        binding.backButton.setOnClickListener { onBackPressed() }

        // The trailing ad tile takes one grid cell after the packages.
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.addItemDecoration(RechargeItemDecoration())
        binding.recyclerView.adapter = adapter

        binding.alipay.roundCorners(5f)
        // Switching channel re-filters the packages, and setItems moves the selection back to the
        // first one.
        binding.alipay.setOnClickListener {
            selectChannel(1)
            refreshItems()
        }
        binding.wechat.roundCorners(5f)
        binding.wechat.setOnClickListener {
            selectChannel(0)
            refreshItems()
        }

        binding.payButton.setOnClickListener {
            onPayClick()
        }
    }

    /**
     * The click is reported before the selection check, so a tap with no package selected is still
     * counted and then does nothing.
     */
    private fun onPayClick() {
        FunReportSdk.b().g("recharge_pay_click") // 发起支付
        val rechargeItem = adapter.getSelectedItem() ?: return
        if (!binding.checkAgree.isChecked) {
            showToast(getString(R.string.plz_agree_pay_user_agreement))
            // Shakes the checkbox sideways for 500 ms and ends at 0 so it settles back in place.
            ObjectAnimator.ofFloat(
                binding.checkAgree, View.TRANSLATION_X, -30f, 30f, -30f, 30f, 0f
            ).apply { duration = 500L }.start()
        } else if (needsAuth()) {
            AuthDialog(this).show()
        } else {
            // On success the dialog shows the purchased coin count in red between the two text
            // parts.
            PayCoin.pay(this, rechargeItem, {
                val span = SpanUtils()
                    .append(getString(R.string.recharge_suc_part1)).append(rechargeItem.coins.toString()).setForegroundColor(Color.parseColor("#EB5353"))
                    .append(getString(R.string.recharge_suc_part2)).create()
                PaySuccessDialog(this).setContent(span).show()
            }, )
        }
    }

    /**
     * Without a selection the plain label is shown; otherwise the formatted price is appended at
     * font size 22.
     */
    private fun updatePayButton() {
        val selectedItem = adapter.getSelectedItem()
        if (selectedItem == null) {
            binding.payButton.setText(R.string.recharge_now)
        } else {
            val span = SpanUtils()
                .append(getString(R.string.recharge_now_money))
                .append(selectedItem.price.formatPrice())
                .setFontSize(22, true).create()
            binding.payButton.text = span
        }
    }

    /**
     * Login is demanded only when isAuthRequired is true and no user is logged in.
     */
    private fun needsAuth() = isAuthRequired() && !UserManager.isLoggedIn()

    /**
     * Four separate coroutines run in lifecycleScope, so they are cancelled with the activity; the
     * two collectors keep running until then.
     */
    private fun initData() {
        lifecycleScope.launch {
            // A null result from fetchItems is treated as an empty list.
            val list = PayCoin.fetchItems() ?: emptyList()
            items.clear()
            items.addAll(list)
            // items was just filled from list, so both checks see the same packages.
            val showAli = items.any { it.channel == 1 }
            val showWx = list.any { it.channel == 0 }
            updateChannelVisibility(showAli, showWx)
            refreshItems()
        }
        lifecycleScope.launch { UserManager.refreshUserInfo() }
        lifecycleScope.launch {
            PayCoin.coinFlow().collectLatest { coins ->
                binding.coinBalance.text = coins.toString()
            }
        }
        lifecycleScope.launch {
            UserManager.userFlow.collectLatest {
                // The visibility depends only on showCost, not on the emitted user; it is simply
                // reapplied on each emission.
                binding.costTip.visibility = if (showCost) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Example: only channel 0 packages gives wechat visible and selected. When neither channel has
     * packages the else branch still shows alipay and selects 1, so the grid holds only the ad
     * tile.
     */
    private fun updateChannelVisibility(showAli: Boolean, showWx: Boolean) {
        if (showAli && showWx) {
            binding.wechat.visibility = View.VISIBLE
            binding.alipay.visibility = View.VISIBLE
            selectChannel(1)
        } else if (showWx) {
            binding.wechat.visibility = View.VISIBLE
            binding.alipay.visibility = View.GONE
            selectChannel(0)
        } else {
            binding.wechat.visibility = View.GONE
            binding.alipay.visibility = View.VISIBLE
            selectChannel(1)
        }
    }

    private fun selectChannel(channel: Int) {
        selectedChannel = channel
        binding.alipay.isSelected = selectedChannel == 1
        binding.wechat.isSelected = selectedChannel == 0
    }

    /**
     * Called after the fetch and after each channel tap; updatePayButton must run after setItems
     * so the label matches the reset selection.
     */
    private fun refreshItems() {
        val list = items.filter { it.channel == selectedChannel }.toMutableList()
        adapter.setItems(list)
        updatePayButton()
    }

    inner class ItemHolder(val binding: ItemRechargeBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * A tap on the ad tile shows an ad, and its callback refreshes the user info.
     */
    inner class AdItemHolder(private val binding: ItemAdBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                AdHelper.showAd(this@RechargeActivity, {
                    lifecycleScope.launch { UserManager.refreshUserInfo() }
                })
            }
        }
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts because Android requires it
         * when starting an activity from one.
         */
        fun start(context: Context, showCost: Boolean) {
            context.startActivity(Intent(context, RechargeActivity::class.java).apply {
                putExtra("extra", showCost)
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }
    }

    /**
     * Keeps its own filtered items and selectedPosition; inside this class, items refers to that
     * list and not to the activity's.
     */
    inner class RechargeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // 绑定数据到视图
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ItemHolder) {
                // Only package holders bind data, so the ad holder at the last position never
                // indexes into items.
                val item = items[position] // 获取当前项数据
                val itemBinding = holder.binding
                val activity = this@RechargeActivity

                // 设置选中状态
                itemBinding.root.isSelected = selectedPosition == position

                // 格式化显示价格
                itemBinding.priceText.text = SpanUtils().apply {
                    append("￥")
                    setFontSize(13, true)
                    append(item.price.formatPrice())
                }.create()

                // 设置金额信息
                itemBinding.amountText.text =
                    activity.getString(R.string.pay_sdk_amount_ext_format, (item.amount / 100).toString())

                // 设置基础金币信息
                itemBinding.coinText.text =
                    activity.getString(R.string.pay_sdk_coin_format, item.coins)

                // 设置额外金币信息
                itemBinding.coinExtText.text =
                    activity.getString(R.string.pay_sdk_coin_ext_format, item.amount)

                // 设置项点击事件
                holder.itemView.setOnClickListener {
                    // adapterPosition is -1 for a detached holder, in which case getSelectedItem
                    // returns null. The full rebind moves the highlight, and the pay button label
                    // then follows the new selection.
                    selectedPosition = holder.adapterPosition
                    notifyDataSetChanged()
                    updatePayButton()
                }
            }
        }


        fun setItems(list: List<RechargeItem>) {
            items.clear()
            items.addAll(list)
            // Resets to the first package, so after a channel switch the first one is preselected.
            selectedPosition = 0
            notifyDataSetChanged()
        }

        private val items = mutableListOf<RechargeItem>()
        private var selectedPosition = 0

        /**
         * Null when the filtered list is empty, because position 0 is then out of range.
         */
        fun getSelectedItem(): RechargeItem? = items.getOrNull(selectedPosition)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 1) {
                return AdItemHolder(
                    ItemAdBinding.inflate(
                        LayoutInflater.from(
                            this@RechargeActivity
                        ), parent, false
                    )
                )
            }

            return ItemHolder(
                ItemRechargeBinding.inflate(
                    LayoutInflater.from(this@RechargeActivity), parent, false
                )
            )
        }

        /**
         * The last position is always the ad (type 1). With 4 packages the count is 5, positions 0
         * to 3 are packages and position 4 is the ad.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == itemCount - 1) {
                return 1
            }
            return 0
        }

        /**
         * The +1 is the ad tile, so the count is at least 1 even with no packages.
         */
        override fun getItemCount() = items.size + 1


    }
}
