/*
 * ViewHolder that keeps its view binding and uses the binding's root.
 */
package com.tools.app.base

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BaseViewHolderWithBinding<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)
