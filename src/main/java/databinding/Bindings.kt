// The view bindings, as the view-binding generator makes them from src/main/res/layout.
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.sweet.candy.video.R

/**
 * Base for every binding: keeps the inflated root and resolves child views by id when a subclass
 * is constructed.
 */
abstract class Binding(private val rootView: View) : ViewBinding {
    /**
     * Meets ViewBinding, so generic holders can reach the root.
     */
    override fun getRoot() = rootView

    /**
     * A missing id fails at once, with the resource name in the message. A view of the wrong class
     * fails with ClassCastException when the field is assigned.
     */
    protected fun <T : View> find(id: Int): T = rootView.findViewById(id)
        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
}

/**
 * Inflates against parent so its layout params apply, but never attaches during inflation.
 * Attaching is done by addView, which needs a non-null parent when attachToParent is true.
 */
private fun inflateView(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent!!.addView(it) }

/**
 * Binds vip_activity. All fields are resolved in the constructor, so every id must be present in
 * the layout.
 */
class VipActivityBinding(root: View) : Binding(root) {
    val back: View = find(R.id.back)
    val info: View = find(R.id.info)
    val avatar: ImageView = find(R.id.avatar)
    val idText: TextView = find(R.id.idText)
    val vipBadge: View = find(R.id.vipBadge)
    val vipStatus: TextView = find(R.id.vipStatus)
    val findAccount: View = find(R.id.findAccount)
    val alipay: View = find(R.id.alipay)
    val wechat: View = find(R.id.wechat)
    val recyclerView: RecyclerView = find(R.id.recyclerView)
    /**
     * A ViewStub: the views it holds back join the tree only when it is inflated, replacing the
     * stub.
     */
    val couponStub: ViewStub = find(R.id.couponStub)
    val oneSku: TextView = find(R.id.oneSku)
    val payBtn: TextView = find(R.id.payBtn)
    val payBtnBadge: TextView = find(R.id.payBtnBadge)
    val agreementCheck: CheckBox = find(R.id.agreementCheck)
    val commentList: RecyclerView = find(R.id.commentList)

    companion object {
        // JvmOverloads gives Java callers the shorter overloads, with the defaults filled in.
        @JvmStatic @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            VipActivityBinding(inflateView(inflater, R.layout.vip_activity, parent, attachToParent))
    }
}

/**
 * Binds a coupon view that already exists rather than inflating one. Its alipay and wechat ids are
 * looked up only under that root, apart from the screen's own.
 */
class CouponBinding(root: View) : Binding(root) {
    val days: TextView = find(R.id.days)
    val hours: TextView = find(R.id.hours)
    val minutes: TextView = find(R.id.minutes)
    val seconds: TextView = find(R.id.seconds)
    val couponCheck: CheckBox = find(R.id.couponCheck)
    val alipay: View = find(R.id.alipay)
    val wechat: View = find(R.id.wechat)

    companion object {
        @JvmStatic
        fun bind(view: View) = CouponBinding(view)
    }
}

/**
 * Binds one SKU cell from sku_item. There are no defaults, so callers give the parent and the
 * attach flag explicitly.
 */
class SkuItemBinding(root: View) : Binding(root) {
    val newTag: View = find(R.id.newTag)
    val title: TextView = find(R.id.title)
    val price: TextView = find(R.id.price)
    val originalPrice: TextView = find(R.id.originalPrice)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SkuItemBinding(inflateView(inflater, R.layout.sku_item, parent, attachToParent))
    }
}

/**
 * Binds one comment row of comment_item, with two tag labels and a divider.
 */
class CommentItemBinding(root: View) : Binding(root) {
    val avatar: ImageView = find(R.id.avatar)
    val name: TextView = find(R.id.name)
    val desc: TextView = find(R.id.desc)
    val tag0: TextView = find(R.id.tag0)
    val tag1: TextView = find(R.id.tag1)
    val divider: View = find(R.id.divider)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CommentItemBinding(inflateView(inflater, R.layout.comment_item, parent, attachToParent))
    }
}

/**
 * Binds activity_recharge, the layout of the recharge screen.
 */
class ActivityRechargeBinding(root: View) : Binding(root) {
    val backButton: View = find(R.id.backButton)
    val coinBalance: TextView = find(R.id.coinBalance)
    val costTip: View = find(R.id.costTip)
    val alipay: View = find(R.id.alipay)
    val wechat: View = find(R.id.wechat)
    val recyclerView: RecyclerView = find(R.id.recyclerView)
    val payButton: TextView = find(R.id.payButton)
    val checkAgree: CheckBox = find(R.id.checkAgree)

    companion object {
        @JvmStatic @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            ActivityRechargeBinding(inflateView(inflater, R.layout.activity_recharge, parent, attachToParent))
    }
}

/**
 * Binds one cell of the recharge grid: coin amounts, a price and an amount label.
 */
class ItemRechargeBinding(root: View) : Binding(root) {
    val coinText: TextView = find(R.id.coinText)
    val coinExtText: TextView = find(R.id.coinExtText)
    val priceText: TextView = find(R.id.priceText)
    val amountText: TextView = find(R.id.amountText)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemRechargeBinding(inflateView(inflater, R.layout.item_recharge, parent, attachToParent))
    }
}

/**
 * Looks up no child views; only the root of item_ad is kept.
 */
class ItemAdBinding(root: View) : Binding(root) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemAdBinding(inflateView(inflater, R.layout.item_ad, parent, attachToParent))
    }
}

/**
 * Binds dialog_auth. Its payButton id has the same name as in the recharge layout, but it is
 * resolved only within this root.
 */
class DialogAuthBinding(root: View) : Binding(root) {
    val closeButton: View = find(R.id.closeButton)
    val payButton: View = find(R.id.payButton)
    val agreeCheckBox: CheckBox = find(R.id.agreeCheckBox)
    val userAgreementView: View = find(R.id.userAgreementView)
    val privacyPolicyView: View = find(R.id.privacyPolicyView)

    companion object {
        @JvmStatic @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogAuthBinding(inflateView(inflater, R.layout.dialog_auth, parent, attachToParent))
    }
}

/**
 * Binds dialog_unlock, the layout of the episode unlock dialog.
 */
class DialogUnlockBinding(root: View) : Binding(root) {
    val titleText: TextView = find(R.id.titleText)
    val closeButton: View = find(R.id.closeButton)
    val adUnlockButton: View = find(R.id.adUnlockButton)
    val vipButton: View = find(R.id.vipButton)
    val coinGroup: View = find(R.id.coinGroup)
    val coinUnlockButton: View = find(R.id.coinUnlockButton)
    val costText: TextView = find(R.id.costText)
    val coinBalanceText: TextView = find(R.id.coinBalanceText)
    /**
     * Typed as CompoundButton, so any checkable button in the layout, switch or checkbox, fits.
     */
    val autoRenewSwitch: CompoundButton = find(R.id.autoRenewSwitch)

    companion object {
        @JvmStatic @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogUnlockBinding(inflateView(inflater, R.layout.dialog_unlock, parent, attachToParent))
    }
}
