/*
 * Shows the emoji input bar as a screen view: a send click passes the text to onSend, and the
 * bar's hidden event hides this view. show uses the lateinit bar set in initialize, while hide
 * does nothing until initialized.
 */
package com.ixvolio.mallsdk.mall.manager

import android.content.res.Resources
import android.graphics.Rect
import android.view.ViewTreeObserver

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.ui.ScreenView
import com.ixvolio.mallsdk.customview.inputbar.EmojiEditTextBar
import com.ixvolio.mallsdk.customview.inputbar.QuickReplyTag
import com.ixvolio.mallsdk.live.LivePlayViewModel

class EmojiEditTextManager(
    activity: BaseActivity,
    private var viewModel: LivePlayViewModel? = null,
    private val onSend: (message: String) -> Unit
) : ScreenView(activity) {

    private lateinit var emojiEditTextBar: EmojiEditTextBar

    override fun initialize() {
        inflateRoot(R.layout.emoji_edit_text)
        emojiEditTextBar = root as EmojiEditTextBar
        emojiEditTextBar.listener = object : EmojiEditTextBar.Listener {
            override fun onSendButtonClick(text: String): Boolean {
                onSend(text)
                return true
            }

            override fun onHidden() {
                hide()
            }
        }
        // 判断 软键盘 展开收起
        val minKeyboardHeight = Resources.getSystem().displayMetrics.heightPixels / 4
        root.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                root.getWindowVisibleDisplayFrame(rect)
                // Gap between root bottom and visible frame; e.g. root 2000 px with frame bottom
                // 1200 gives 800, above a quarter of a 2400 px screen (600), so the bar is padded
                // 800 px; smaller gaps reset padding to 0.
                val keyboardHeight = this@EmojiEditTextManager.root.height - rect.bottom
                if (keyboardHeight > minKeyboardHeight) {
                    emojiEditTextBar.setPadding(0, 0, 0, keyboardHeight)
                } else {
                    emojiEditTextBar.setPadding(0, 0, 0,0)
                }
            }
        })
    }

    override fun show() {
        super.show()
        emojiEditTextBar.showPanel()
        // Quick-reply tags come from the current message list; a null view model, list or value
        // leaves the tags untouched.
        viewModel?.swiftMsgList?.value?.let { messages ->
            emojiEditTextBar.setQuickReply(messages.map { QuickReplyTag(it.msg) })
        }
    }

    override fun hide() {
        if (initialized) {
            super.hide()
            emojiEditTextBar.hidePanel()
        }
    }
}
