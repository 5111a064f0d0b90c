/*
 * Holds compile-time switches that other code reads as constants.
 */
package com.tools.app

object FeatureFlags {
    /** Coins can be bought and spent on episodes. */
    const val RECHARGE_ENABLE = true
}
