/*
 * A base holder that exposes its item view as a LayoutContainer for synthetic view lookups.
 */
package com.ixvolio.mallsdk.customview.rv

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

open class BaseVH(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
