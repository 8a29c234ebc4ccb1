/*
 * A SmartRefreshLayout that, from either constructor, turns off edit-mode preview and automatic
 * load-more and installs MyRefreshHeader and MyRefreshFooter. Both constructors repeat the same
 * setup, so a change must be made in both.
 */
package com.ixvolio.mallsdk.customview.refresh

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MyRefreshLayout : SmartRefreshLayout {
    constructor(context: Context?) : super(context) {
        mEnablePreviewInEditMode = false
        mEnableAutoLoadMore = false
        setRefreshHeader(MyRefreshHeader(getContext()))
        setRefreshFooter(MyRefreshFooter(getContext()))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mEnablePreviewInEditMode = false
        mEnableAutoLoadMore = false
        setRefreshHeader(MyRefreshHeader(getContext()))
        setRefreshFooter(MyRefreshFooter(getContext()))
    }

    companion object {}
}
