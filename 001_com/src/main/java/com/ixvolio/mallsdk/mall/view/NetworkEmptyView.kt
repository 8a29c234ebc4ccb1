/*
 * A placeholder shown when content can't load. It inflates its own layout and offers a back image
 * and a retry text, each of which forwards taps to one listener. The back image can be hidden.
 * Each tap reads the listener when it happens, so the listener can be set or replaced at any time.
 */
package com.ixvolio.mallsdk.mall.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvolio.mallsdk.R

class NetworkEmptyView : LinearLayout {

    lateinit var emptyContainerLy: ViewGroup
    lateinit var backImg: ImageView
    lateinit var retryTxt: TextView

    var listener: OnClickListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors chain here, so inflation and wiring run once, whatever constructor
     * is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Passing this as the root attaches the inflated views as children, so the lookups below
        // search inside this view.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.view_network_empty, this)
        emptyContainerLy = emptyView.findViewById(R.id.empty_container_ly)
        backImg = emptyView.findViewById(R.id.empty_back_img)
        retryTxt = emptyView.findViewById(R.id.empty_retry_txt)
        // Swallow clicks so they don't reach views underneath
        emptyContainerLy.setOnClickListener { }
        backImg.setOnClickListener {
            listener?.onBack()
        }
        retryTxt.setOnClickListener {
            listener?.onRetry()
        }
    }

    /**
     * True shows the back image; false sets it to GONE, so it also takes no layout space.
     */
    fun isActivity(isActivity: Boolean) {
        if (isActivity){
            backImg.visibility = VISIBLE
        }else{
            backImg.visibility = GONE
        }
    }

    /**
     * The parameter is the nested interface, not View.OnClickListener, so this overloads the
     * platform method and only stores the listener.
     */
    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onBack()
        fun onRetry()
    }
}
