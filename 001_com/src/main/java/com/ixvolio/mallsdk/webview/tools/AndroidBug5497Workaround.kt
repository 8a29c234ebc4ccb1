/*
 * Watches layout passes of the activity content's first child. Whenever the bottom of the visible
 * window changes, it sets the child's height to that bottom if more than a quarter of the root
 * view is hidden, and back to match-parent otherwise. The child is looked up once, at
 * construction, so the activity's content view must already be set. If there is no child, nothing
 * is ever resized. Calling onDestroy drops the layout listener.
 */
package com.ixvolio.mallsdk.webview.tools

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * adjustResize does nothing in a full-screen activity, so the keyboard covers the page's inputs. This sizes the
 * content view to the visible frame whenever it changes, until [onDestroy].
 */
class AndroidBug5497Workaround(activity: Activity?) {

    private val childOfContent: View? =
        (activity?.findViewById<View>(android.R.id.content) as? FrameLayout)?.getChildAt(0)

    /**
     * Starts at 0, so the first layout with a nonzero bottom always sets a height. Unchanged
     * bottoms later skip requestLayout, which would otherwise trigger another layout pass.
     */
    private var usableHeightPrevious = 0

    private val listener = ViewTreeObserver.OnGlobalLayoutListener { possiblyResizeChildOfContent() }

    init {
        childOfContent?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }

    private fun possiblyResizeChildOfContent() {
        val child = childOfContent ?: return
        val frame = Rect()
        child.getWindowVisibleDisplayFrame(frame)
        // The content starts at the top of the screen, behind the status bar.
        val usableHeight = frame.bottom
        if (usableHeight == usableHeightPrevious) {
            return
        }
        // Example: the root is 2000 px and the keyboard leaves a bottom of 1200. Since 800 > 500,
        // the child becomes 1200 px tall; a bottom of 1900 hides only 100, so the child goes back
        // to match-parent.
        val fullHeight = child.rootView.height
        // A quarter of the screen or more hidden: the keyboard is up.
        child.layoutParams.height = if (fullHeight - usableHeight > fullHeight / 4) {
            usableHeight
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        child.requestLayout()
        usableHeightPrevious = usableHeight
    }

    fun onDestroy() {
        childOfContent?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }
}
