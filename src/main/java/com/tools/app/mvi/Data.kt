/*
 * Fixed prices for the unlock flow; one episode costs 30 coins.
 */
package com.tools.app.mvi

object Data {
    /** The price of one episode in coins. */
    fun unlockPrice() = 30
}
