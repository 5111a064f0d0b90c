// Stand-in for the billing service's models.
package model

/** [type] indexes the period (day, week, month, quarter, year); [channel] 1 is Alipay, 0 WeChat. */
data class Sku(
    val name: String = "",
    val type: Int = 0,
    val price: Double = 0.0,
    val renewPrice: Double = 0.0,
    val desc: String? = null,
    val channel: Int = 0,
    val payType: Int = 0,
    val isTrial: Boolean = false,
)

/** [amount] is the bonus, in coins, on top of [coins]. */
data class RechargeItem(val coins: Int = 0, val price: Double = 0.0, val channel: Int = 0, val amount: Int = 0)

data class User(
    val userId: String = "",
    val nickName: String = "",
    val avatar: String = "",
    val isVip: Boolean = false,
    val expireDate: String = "",
)
