/*
 * A text input bar that switches among three display states (hidden, soft keyboard, emoji grid)
 * and passes the trimmed text to a listener when the user sends. Taps on the text field, the emoji
 * button and the mask all go through changeState. It compares the old state with the target to
 * decide which surface to hide, which to show, and when to report onHidden. A soft-input listener
 * registered at construction catches the keyboard closing outside changeState and resets the bar
 * to hidden. Selecting a quick-reply tag fills the field with that tag's content, and editing the
 * text away from that content drops the selection.
 */
package com.ixvolio.mallsdk.customview.inputbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.utils.KeyboardUtils
import com.ixvolio.mallsdk.customview.TagLayout

class EmojiEditTextBar @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {


    /**
     * Both methods have default bodies, so a listener may override either one alone.
     */
    interface Listener {
        /**
         * 点击发送，是否清空输入框
         */
        fun onSendButtonClick(text: String): Boolean {
            return false
        }

        /**
         * 输入区域完全隐藏事件
         */
        fun onHidden() {}
    }

    var listener: Listener? = null

    private val TAG = EmojiEditTextBar::class.java.simpleName
    private val container: View
    val editInput: EditText
    private val emojiBtn: View
    private val emojiPanel: RecyclerView
    private val sendBtn: View
    private val mask: View
    private val keyboardManager: InputMethodManager
    private val headImg: ImageView
    private val tagLayout: TagLayout

    /**
     * The tag whose content was last written into editInput by a selection; it is null after a
     * deselection or when no tag was chosen.
     */
    private var selectedTag: QuickReplyTag? = null


    companion object {
        /**
         * Items are split on "-" in initEmojiAdapter; the final "x" item acts as a delete key and
         * is not inserted.
         */
        const val emojiChars =
            "☺-\uD83D\uDE0B-\uD83D\uDE0C-\uD83D\uDE0D-\uD83D\uDE0F-\uD83D\uDE1C-\uD83D\uDE1D-\uD83D\uDE1E-\uD83D\uDE14-\uD83D\uDE2A-\uD83D\uDE2D-\uD83D\uDE01-\uD83D\uDE02-\uD83D\uDE03-\uD83D\uDE05-\uD83D\uDE06-\uD83D\uDC7F-\uD83D\uDE12-\uD83D\uDE13-\uD83D\uDE14-\uD83D\uDE0F-\uD83D\uDE16-\uD83D\uDE18-\uD83D\uDE1A-\uD83D\uDE12-\uD83D\uDE21-\uD83D\uDE22-\uD83D\uDE23-\uD83D\uDE24-\uD83D\uDE22-\uD83D\uDE28-\uD83D\uDE33-\uD83D\uDE35-\uD83D\uDE37-\uD83D\uDE3B-\uD83D\uDE3D-\uD83D\uDE3F-\uD83D\uDE4B-\uD83D\uDE4F-x"
    }

    enum class DisplayState {
        HIDDEN, KEYBOARD, EMOJI,
    }

    /**
     * Only changeState and onKeyboardHidden write this, and the mask, keyboard and grid visibility
     * follow it.
     */
    private var state = DisplayState.HIDDEN

    init {

        container = View.inflate(context, R.layout.layout_emoji_edit_bar, null)
        addView(container)
        editInput = findViewById(R.id.editInput)
        emojiBtn = findViewById(R.id.emojiButton)
        emojiPanel = findViewById(R.id.emojiRecyclerView)
        sendBtn = findViewById(R.id.send_button)
        mask = findViewById(R.id.panelMask)
        headImg = findViewById(R.id.head_img)
        tagLayout = findViewById(R.id.tag_ly)

        // A tap always turns the emoji toggle off, so from EMOJI it hides the grid and opens the
        // keyboard.
        editInput.setOnClickListener {
            emojiBtn.isActivated = false
            changeState(DisplayState.KEYBOARD)

        }

        // A missing or empty editHint attribute leaves the layout's own hint in place; recycle
        // releases the TypedArray.
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.EmojiEditTextBar, 0, 0)
            .apply {
                val hint = getString(R.styleable.EmojiEditTextBar_editHint)
                if (!TextUtils.isEmpty(hint)) {
                    setEditHint(hint!!)
                }
                recycle()
            }



        editInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The selection survives only while the text equals the selected tag's content.
            // Example: tag content "Hi", the user types "!" to give "Hi!", and clearSelect runs.
            // Typing with no tag, a contentless tag or an empty field returns early.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (tagLayout.getSelected().isEmpty()) {
                    // not selected tags
                    return
                }

                if (selectedTag == null) {
                    // input by keyboard
                    return
                }
                if (selectedTag?.content?.isEmpty() == true) {
                    // content of select tag is empty, this is other quick reply, but not quick reply list
                    return
                }

                // if not empty
                if (s.isNullOrEmpty()) {
                    return
                }

                //if select tags, and changed
                if (selectedTag?.content != s.toString()) {
                    tagLayout.clearSelect()
                }
            }

            override fun afterTextChanged(s: Editable?) {

                // Send stays disabled for whitespace-only text such as "   ".
                sendBtn.isEnabled = s != null && s.trim().isNotEmpty()
            }
        })
        // The editor action handler only reports ENTER events as handled; sending itself happens
        // in the key listener below.
        editInput.imeOptions = EditorInfo.IME_ACTION_SEND
        editInput.setOnEditorActionListener { _, actionId, event ->
            event?.keyCode == KeyEvent.KEYCODE_ENTER
        }
        editInput.setOnKeyListener { v, keyCode, event ->
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                // Acting on ACTION_DOWN alone means one ENTER press sends once; the matching UP
                // falls through and returns false.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    onSend()
                    return@setOnKeyListener true
                }
            }
            false
        }

        // Activated asks showPanel for EMOJI, deactivated for KEYBOARD, so repeated taps swap
        // between the grid and the keyboard.
        emojiBtn.setOnClickListener {
            emojiBtn.isActivated = !emojiBtn.isActivated
            showPanel()
        }

        sendBtn.setOnClickListener {
            onSend()
        }

        // The mask is visible while either surface is up; tapping it collapses everything to
        // HIDDEN.
        mask.setOnClickListener {
            hidePanel()
        }

        initEmojiAdapter()

        keyboardManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // A reported height of 0 while state is KEYBOARD means the keyboard closed without going
        // through changeState, so the state is reconciled in onKeyboardHidden.
        val activity = KeyboardUtils.getActivityByView(this)
        KeyboardUtils.registerSoftInputChangedListener(activity, KeyboardUtils.OnSoftInputChangedListener {
            if (isKeyBoardShowing() && it == 0) {
                onKeyboardHidden()
            }
        })

    }

    fun isKeyBoardShowing(): Boolean {
        return state == DisplayState.KEYBOARD
    }

    /**
     * With no listener nothing happens; field, tags and panel are reset only when the listener
     * returns true.
     */
    private fun onSend() {
        listener?.let {
            if (it.onSendButtonClick(editInput.text.trim().toString())) {
                tagLayout.clearSelect()
                editInput.text.clear()
                hidePanel()
            }

        }
    }

    private fun initEmojiAdapter() {
        // "x" is replayed as a DEL key down/up pair so the EditText applies its normal deletion;
        // any other item is inserted before the current selection start.
        val adapter = InputBarEmojiAdapter(context, object : RecyclerViewItemCallback<String> {
            override fun onItemClick(v: View, item: String) {
                if (item == "x") {
                    // 删除键
                    val keyCode = KeyEvent.KEYCODE_DEL

                    val keyEventDown = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
                    val keyEventUp = KeyEvent(KeyEvent.ACTION_UP, keyCode)

                    editInput.onKeyDown(keyCode, keyEventDown)
                    editInput.onKeyUp(keyCode, keyEventUp)

                } else {
                    editInput.text.insert(editInput.selectionStart, item)
                }
            }
        })
        adapter.setEmojis(emojiChars.split("-"))
        emojiPanel.adapter = adapter
        // Eight emojis per row.
        emojiPanel.layoutManager = GridLayoutManager(context, 8)

    }

    fun hidePanel() {
        // Hiding leaves the emoji button off, so its next tap opens the emoji panel again.
        emojiBtn.isActivated = false
        changeState(DisplayState.HIDDEN)
    }

    /**
     * Example: in KEYBOARD, the emoji button sets activated, so the target is EMOJI. The keyboard
     * is hidden, and the grid appears 100 ms later.
     */
    fun showPanel() {
        changeState(if (emojiBtn.isActivated) DisplayState.EMOJI else DisplayState.KEYBOARD)
    }

    fun isHiddenPanel(): Boolean {
        return state == DisplayState.HIDDEN
    }

    fun setEditHint(s: String) {
        editInput.hint = s
    }

    fun setHeadImg(url: String) {

    }


    /**
     * A target equal to the current state is a no-op, so repeated taps neither re-show a surface
     * nor re-fire onHidden. State is assigned before the side effects, so the delayed grid show
     * and onKeyboardHidden see the new value.
     */
    private fun changeState(target: DisplayState) {
        if (state == target) {
            return
        }
        val old = state
        state = target
        when (old) {
            DisplayState.KEYBOARD -> {
                hideSoftKeyboard()
                if (state == DisplayState.EMOJI) {
                    // delay 100ms
                    Handler(Looper.getMainLooper()).postDelayed({
                        showEmojiPanel()
                    }, 100)
                } else {
                    listener?.onHidden()
                }
            }
            DisplayState.EMOJI -> {
                hideEmojiPanel()
                if (state == DisplayState.KEYBOARD) {
                    showSoftKeyboard()
                } else {
                    listener?.onHidden()
                }
            }
            // Equal targets returned early, so the else branch here is only reached for KEYBOARD.
            DisplayState.HIDDEN -> {
                if (state == DisplayState.EMOJI) {
                    showEmojiPanel()
                } else {
                    showSoftKeyboard()
                }
            }
        }

        Log.d(TAG, "change state to: $state")
    }

    /**
     * State is set to HIDDEN directly instead of through changeState, since the keyboard is
     * already gone and hideSoftKeyboard need not run again.
     */
    private fun onKeyboardHidden() {
        Log.d(TAG, "on keyboard hidden")
        // if user clickEmoji and show keyboard and hide keyboard,
        // state == emoji, but now we click emoji panel show
        if (state == DisplayState.EMOJI) {
            showEmojiPanel()
        } else {
            hideMask()
            state = DisplayState.HIDDEN
            listener?.onHidden()
        }
    }

    /**
     * Focus is requested before showSoftInput because the input method attaches to the focused
     * view.
     */
    private fun showSoftKeyboard() {
        Log.v(TAG, "show keyboard")
        showMask()
        editInput.requestFocus()
        keyboardManager.showSoftInput(editInput, InputMethodManager.SHOW_FORCED)
    }

    private fun hideSoftKeyboard() {
        Log.v(TAG, "hide keyboard")
        hideMask()
        keyboardManager.hideSoftInputFromWindow(editInput.windowToken, 0)
    }

    /**
     * Focus stays on editInput so grid inserts and DEL events land there with a visible cursor.
     */
    private fun showEmojiPanel() {
        Log.v(TAG, "show emoji")
        showMask()
        editInput.requestFocus()
        emojiPanel.visibility = View.VISIBLE
    }

    private fun hideEmojiPanel() {
        Log.v(TAG, "hide emoji")
        hideMask()
        emojiPanel.visibility = View.GONE
    }

    private fun showMask() {
        Log.v(TAG, "show mask")
        mask.visibility = View.VISIBLE
    }

    private fun hideMask() {
        Log.v(TAG, "hide mask")
        mask.visibility = View.GONE
    }

    /**
     * Each call installs a new adapter and listener for the given list; onSelected indexes that
     * same list by position.
     */
    fun setQuickReply(tags: List<QuickReplyTag>) {
        val tagAdapter = QuickReplyTagAdapter(context)
        tagAdapter.addTags(tags)
        tagLayout.setAdapter(tagAdapter)
        tagLayout.setSelectMode(1)
        tagLayout.setOnTagItemSelectedListener(object : TagLayout.OnTagItemSelectedListener {
            override fun onSelected(isSelected: Boolean, currentSelected: Int, allSelected: MutableList<Int>?) {
                // The tag is cleared before clear() and set before setText. The text watcher
                // therefore returns early on the clear, and it sees matching content on the set,
                // so the selection is kept. Deselecting leaves the field empty.
                selectedTag = null
                editInput.text.clear()
                if (isSelected) {
                    selectedTag = tags[currentSelected]
                    val content: String = selectedTag?.content ?: ""
                    editInput.setText(Editable.Factory.getInstance().newEditable(content))
                    editInput.setSelection(content.length)
                }
            }

            override fun onItemClick(position: Int) {
            }

            override fun onCanNotSelectMore(isSelected: Boolean, currentSelected: Int, allSelected: MutableList<Int>?) {
            }
        })

    }

}
