/*
 * Adds equal padding around each cell of the recharge grid.
 */
package com.tools.app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.common.dp2px

/** The same gap around every cell of the recharge grid. */
class RechargeItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 5 dp on every side, so neighbouring cells sit 10 dp apart and the outer edge keeps 5 dp.
        val gap = 5.dp2px
        outRect.set(gap, gap, gap, gap)
    }
}
