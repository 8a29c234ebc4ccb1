/*
 * Passes a clicked Fragment to whatever implements onFragmentClick.
 */
package com.ixvolio.mallsdk.customview.inputbar

import androidx.fragment.app.Fragment

interface FragmentCallback {
    fun onFragmentClick(f: Fragment)
}
