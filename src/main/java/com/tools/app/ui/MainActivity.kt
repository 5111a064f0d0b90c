/*
 * Builds, in code and with no layout file, a vertical list of three buttons and a status line. The
 * episode to unlock comes from the launch intent, and the unlock dialog's answer is written into
 * the status line.
 */
package com.tools.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sweet.candy.video.R
import com.tools.app.base.BaseActivity
import com.tools.app.db.Drama
import com.tools.app.ui.dialog.UnlockDialog

/** The launcher: opens the VIP screen, the recharge screen, or unlocks the episode named in the extras. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras, drama 1 from the "local" source is used.
        val drama = Drama(intent.getLongExtra("dramaId", 1L), intent.getStringExtra("source") ?: "local")
        val status = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(button(R.string.main_vip) { VipActivity.start(this@MainActivity) })
            addView(button(R.string.main_recharge) { RechargeActivity.start(this@MainActivity, false) })
            addView(button(R.string.main_unlock) {
                // The episode index defaults to 0 and the id to empty when absent.
                UnlockDialog(this@MainActivity, drama, intent.getIntExtra("episodeIndex", 0), intent.getStringExtra("episodeId") ?: "") {
                    // true shows the unlocked text, false the locked one.
                    status.setText(if (it) R.string.episode_unlocked else R.string.episode_locked)
                }.show()
            })
            // Added last, so it is the fourth child, after the three buttons.
            addView(status)
        })
    }

    private fun button(text: Int, onClick: () -> Unit) = Button(this).apply {
        setText(text)
        setOnClickListener { onClick() }
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, MainActivity::class.java))
    }
}
