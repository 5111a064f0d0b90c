/*
 * Runs a platform CountDownTimer and ties its life to a lifecycle owner. The timer starts at once,
 * and destroying the owner cancels it, so neither callback runs after that.
 */
package com.tools.app

import android.os.CountDownTimer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

object CountDownManager {

    /** Ticks every [intervalMs] with the time left until [totalMs] has passed; stops with [owner]. */
    fun start(owner: LifecycleOwner, totalMs: Long, intervalMs: Long, tick: (Long) -> Unit, finish: () -> Unit) {
        val timer = object : CountDownTimer(totalMs, intervalMs) {
            override fun onTick(millisUntilFinished: Long) = tick(millisUntilFinished)
            override fun onFinish() = finish()
        }.start()
        // Each call adds its own observer, so each timer is cancelled separately.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = timer.cancel()
        })
    }
}
