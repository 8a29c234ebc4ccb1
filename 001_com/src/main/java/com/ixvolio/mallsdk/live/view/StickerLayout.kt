/*
 * Shows a top and a bottom sticker image, each visible only when its item has a non-empty url and
 * status 1, unless the layout is in edit mode. In edit mode both areas and their shadow overlays
 * are shown whatever their sticker state, and taps on either area go to the registered listener;
 * outside edit mode taps are ignored. The bind methods store an item and load or clear its image.
 * edit and unEdit recompute all visibility from the stored items.
 */
package com.ixvolio.mallsdk.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.ScreenUtil
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.setViewLayoutParams
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.common.utils.glide.GlideUtils
import com.ixvolio.mallsdk.live.model.StickerItem

/**
 * 直播间贴纸布局，包含顶部和底部贴纸
 */
class StickerLayout : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Property initialisers run after the super call and before this body, so the null defaults
     * below do not overwrite the views found here.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_room_sticker, this)
        topStickerLayout = view.findViewById(R.id.top_sticker_ly)
        topStickerShadowLy = view.findViewById(R.id.top_sticker_shadow_ly)
        topStickerIv = view.findViewById(R.id.top_sticker_iv)
        val topStickerIvWidth = ScreenUtil.getRealScreenWidth(context)
        // The top image takes the full real screen width and 40% of it as height, e.g. 1080 px
        // wide gives 432 px high.
        val topStickerIvHeight = (topStickerIvWidth * 0.4).toInt()
        setViewLayoutParams(topStickerIv, topStickerIvWidth, topStickerIvHeight)

        bottomStickerLayout = view.findViewById(R.id.bottom_sticker_ly)
        bottomStickerIv = view.findViewById(R.id.bottom_sticker_iv)
        bottomStickerShadowLy = view.findViewById(R.id.bottom_sticker_shadow_ly)
        topStickerLayout?.setOnClickListener {
            // Taps only count in edit mode.
            if (!isEdit) {
                return@setOnClickListener
            }
            mClickListener?.topStickerClick()
        }
        bottomStickerLayout?.setOnClickListener {
            if (!isEdit) {
                return@setOnClickListener
            }
            mClickListener?.bottomStickerClick()
        }
    }

    var isEdit = false

    private var topStickerLayout: ViewGroup? = null
    private var topStickerShadowLy: ViewGroup? = null
    var topStickerIv: ImageView? = null
    private var bottomStickerLayout: ViewGroup? = null
    private var bottomStickerShadowLy: ViewGroup? = null
    var bottomStickerIv: ImageView? = null

    private var mClickListener: OnStickerClickListener? = null
    private var mTopSticker: StickerItem? = null
    private var mBottomSticker: StickerItem? = null


    /**
     * 进入编辑状态：显示贴纸遮罩，贴纸强制展示
     */
    fun edit() {
        isEdit = true
        updateView()
    }

    fun unEdit() {
        isEdit = false
        updateView()
    }

    private fun updateView() {
        if (isEdit) {
            topStickerShadowLy?.visible()
            bottomStickerShadowLy?.visible()
        } else {
            topStickerShadowLy?.gone()
            bottomStickerShadowLy?.gone()
        }
        // Edit mode forces both areas visible even with no sticker bound, so an empty slot can
        // still be tapped.
        if (isEdit || isTopStickerShowing()) {
            topStickerLayout?.visible()
        } else {
            topStickerLayout?.gone()
        }
        if (isEdit || isBottomStickerShowing()) {
            bottomStickerLayout?.visible()
        } else {
            bottomStickerLayout?.gone()
        }

    }

    fun bindTopStickerImage(stickerItem: StickerItem?) {
        mTopSticker = stickerItem
        // This check ignores isEdit, so binding a hidden item during editing hides the area until
        // updateView runs again.
        if (isTopStickerShowing()) {
            topStickerLayout?.visible()
            topStickerIv?.let {
                // Loaded through GlideUtils, while the bottom image uses Glide directly with
                // centerInside.
                GlideUtils.load(it, mTopSticker?.url, 0)
            }
        } else {
            // Clearing the drawable stops an old sticker from showing when edit mode reveals the
            // empty area.
            topStickerIv?.setImageDrawable(null)
            topStickerLayout?.gone()
        }
    }

    fun bindBottomStickerImage(stickerItem: StickerItem?) {
        mBottomSticker = stickerItem
        if (isBottomStickerShowing()) {
            bottomStickerLayout?.visible()
            bottomStickerIv?.let {
                Glide.with(it).load(mBottomSticker?.url).centerInside().into(it)
            }
        } else {
            bottomStickerIv?.setImageDrawable(null)
            bottomStickerLayout?.gone()
        }
    }

    private fun isTopStickerShowing(): Boolean {
        // Needs both a non-empty url and status 1; a null item fails through the null-safe calls.
        return !mTopSticker?.url.isNullOrEmpty() && mTopSticker?.status == 1
    }

    private fun isBottomStickerShowing(): Boolean {
        return !mBottomSticker?.url.isNullOrEmpty() && mBottomSticker?.status == 1
    }


    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    fun setOnStickerClickListener(listener: OnStickerClickListener) {
        mClickListener = listener
    }

    interface OnStickerClickListener {
        fun topStickerClick()
        fun bottomStickerClick()
    }

}
