/*
 * Feeds a live room's message list into a RecyclerView and picks one row layout for each message
 * kind. The whole list is swapped through setMsgList, and each message's type ordinal is used as
 * the view type, which chooses the holder built in onCreateViewHolder. onBindViewHolder fills each
 * holder with coloured spans or plain text, then sets a fixed end margin. Follow rows read the
 * view model's followStatus, and an observer on that value redraws every row when it changes.
 */
package com.ixvolio.mallsdk.live.adapter

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.utils.gone
import com.ixvolio.mallsdk.common.utils.dp
import com.ixvolio.mallsdk.common.utils.span.TextSpanBuilder
import com.ixvolio.mallsdk.common.utils.visible
import com.ixvolio.mallsdk.customview.button.StateButtonView
import com.ixvolio.mallsdk.live.LivePlayViewModel
import com.ixvolio.mallsdk.live.dialog.BlackBottomSheetDialog
import com.ixvolio.mallsdk.live.model.ChatMsg
import com.ixvolio.mallsdk.live.model.FollowMessage
import com.ixvolio.mallsdk.live.model.HongbaoResultMessage
import com.ixvolio.mallsdk.live.model.MessageType
import com.ixvolio.mallsdk.live.model.PassiveGrassMessage
import com.ixvolio.mallsdk.live.model.RoomMessage
import com.ixvolio.mallsdk.live.model.UserAccessMessage
import com.ixvolio.mallsdk.service.ServiceFactory

/**
 * The context is cast to BaseActivity to observe follow status and to FragmentActivity to open the
 * bottom sheet; if a cast fails, only that feature stops working.
 */
class RoomMsgListAdapter(val context : Context, val viewModel: LivePlayViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by setMsgList and never edited in place, so the adapter keeps no
     * per-item change tracking and redraws everything.
     */
    private var msgList = listOf<RoomMessage>()

    companion object {
        // Builds the bare TextView row (14sp, white, room-message background) used for the
        // description, notice, KOREAN_TV_VISITOR and fallback types; it has no layout params until
        // it is attached.
        private fun generateDefaultTextView(context: Context) : TextView{
            return TextView(context).apply {
                textSize = 14f
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.bg_room_msg)
            }
        }

        // Computed once for the whole class and reused as the right margin of every bound row.
        private val defaultMarginEnd = 25.dp
    }

    /**
     * A null list is ignored and the current messages stay on screen; otherwise the new list
     * replaces the old one and every row is rebound.
     */
    fun setMsgList(msgList: List<RoomMessage>?){
        msgList ?: return
        this.msgList = msgList
        notifyDataSetChanged()
    }

    fun getMsgList(): List<RoomMessage>{
        return msgList
    }

    /**
     * Whenever followStatus changes, all rows are redrawn so follow rows can show or hide their
     * button; if the context is not a BaseActivity, the cast throws, the error is only printed and
     * no observer is registered.
     */
    init {
        try{
            viewModel.followStatus.observe(context as BaseActivity, Observer {
                notifyDataSetChanged()
            })
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Uses the message timestamp as the row id, so two messages with the same timestamp share an
     * id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).timestamp
    }

    private fun getItem(position: Int): RoomMessage {
        return msgList[position]
    }

    /**
     * Base holder for every row that has one TextView; subclasses exist so onBindViewHolder can
     * pick the message kind from the holder's class alone.
     */
    open class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var contentView : TextView
    }

    class ChatViewHolder(itemView: View) : DefaultViewHolder(itemView) {

    }

    class UserAccessHolder(itemView: View) : DefaultViewHolder(itemView) {

    }

    class PassiveGrassHolder(itemView: View) : DefaultViewHolder(itemView) {

    }

    class FollowHolder(itemView: View) : DefaultViewHolder(itemView) {
        lateinit var followBtn : StateButtonView
    }

    class HongbaoResultHolder(itemView: View): DefaultViewHolder(itemView)

    /**
     * Does not extend DefaultViewHolder, so it needs its own branch in onBindViewHolder instead of
     * falling into the DefaultViewHolder one.
     */
    class KoreanTvVisitorHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        lateinit var contentView: TextView
    }

    override fun getItemCount(): Int {
        return msgList.size
    }

    /**
     * Returns the enum ordinal, which onCreateViewHolder turns back into a MessageType through
     * values(); reordering the enum therefore changes view types but stays consistent within one
     * run.
     */
    override fun getItemViewType(position: Int): Int {
        val type = getItem(position).type
        return type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        // The type must be a valid ordinal, or indexing values() throws.
        return when(MessageType.values()[type]){
            MessageType.ROOM_DESC -> generateDefaultTextView(context).let {
                DefaultViewHolder(it).apply {
                    contentView = it
                }
            }
            // CHAT, USER_ACCESS and PASSIVE_GRASS inflate the same layout but use different holder
            // classes, because binding tells them apart by class.
            MessageType.CHAT -> {
                val v = inflater.inflate(R.layout.item_room_chat, parent, false)
                return ChatViewHolder(v).apply {
                    contentView = itemView.findViewById(R.id.content)
                }
            }
            MessageType.USER_ACCESS -> {
                val v = inflater.inflate(R.layout.item_room_chat, parent, false)
                return UserAccessHolder(v).apply {
                    contentView = itemView.findViewById(R.id.content)
                }
            }
            MessageType.PASSIVE_GRASS -> {
                val v = inflater.inflate(R.layout.item_room_chat, parent, false)
                return PassiveGrassHolder(v).apply {
                    contentView = itemView.findViewById(R.id.content)
                }
            }
            // Notices use the default row, recoloured, with 1.5x line spacing.
            MessageType.NOTICE -> generateDefaultTextView(context).let {
                DefaultViewHolder(it).apply {
                    contentView = it
                    contentView.setTextColor(ContextCompat.getColor(it.context, R.color.color_74dcff))
                    contentView.setLineSpacing(0f, 1.5f)
                }
            }
            MessageType.FOLLOW -> {
                val v = inflater.inflate(R.layout.item_room_chat_follow, parent, false)
                return FollowHolder(v).apply {
                    contentView = itemView.findViewById(R.id.content)
                    followBtn = itemView.findViewById(R.id.follow_btn)
                }
            }
            MessageType.HONGBAO_RESULT -> {
               inflater.inflate(R.layout.item_room_chat_hongbao_result, parent, false).let{
                    return HongbaoResultHolder(it).apply {
                        contentView = itemView.findViewById(R.id.content)
                    }
               }
            }
            // Link movement is set here so clickable spans in the content can receive taps.
            MessageType.KOREAN_TV_VISITOR -> generateDefaultTextView(context).let {
                it.movementMethod = LinkMovementMethod.getInstance()
                KoreanTvVisitorHolder(it).apply {
                    contentView = it
                }
            }
            else -> generateDefaultTextView(context).let{
                it.movementMethod = LinkMovementMethod.getInstance()
                DefaultViewHolder(it).apply {
                    contentView = it
                }
            }
        }
    }

    /**
     * Branch order matters: every subclass of DefaultViewHolder is tested before the
     * DefaultViewHolder branch, which would otherwise catch them and show only the raw content.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val marginEnd = defaultMarginEnd
        val item = getItem(position)
        when (viewHolder) {
            is ChatViewHolder -> viewHolder.apply {
                // The cast holds because this holder is created only for MessageType.CHAT; a
                // message whose type does not match its class would throw here.
                val msg = item as ChatMsg
                val prefix = "${msg.nick}: "
                val content = "${msg.content}"
                val tsbuilder = TextSpanBuilder.create("")
                    .append(prefix).foregroundColor(context.resources.getColor(R.color.color_74dcff))
                    .append(content).foregroundColor(Color.WHITE);
                contentView.text = tsbuilder.build()
                contentView.movementMethod = LinkMovementMethod.getInstance()


                // Only the anchor gets the long-press moderation sheet, on both the text and the
                // whole row, for the sender's nick and id.
                if (viewModel.isAnchor) {
                    contentView.setOnLongClickListener {
                        this@RoomMsgListAdapter.showBlackBottomSheetDialog(msg.nick, msg.from)
                        true
                    }
                    viewHolder.itemView.setOnLongClickListener {
                        this@RoomMsgListAdapter.showBlackBottomSheetDialog(msg.nick, msg.from)
                        true
                    }
                }
            }

            is UserAccessHolder -> viewHolder.apply {
                // Shows the nick in the accent colour, followed by fixed Chinese text in white.
                val msg = item as UserAccessMessage
                val prefix = "${msg.nick} "
                val content = "来了"
                val tsbuilder = TextSpanBuilder.create("")
                    .append(prefix).foregroundColor(itemView.context.resources.getColor(R.color.color_74dcff))
                    .append(content).foregroundColor(Color.WHITE);
                contentView.text = tsbuilder.build()
                contentView.movementMethod = LinkMovementMethod.getInstance()
            }

            is PassiveGrassHolder -> viewHolder.apply {
                val msg = item as PassiveGrassMessage
                val prefix = "${msg.nick} "
                val content = "被种草了"
                val tsbuilder = TextSpanBuilder.create("")
                    .append(prefix).foregroundColor(itemView.context.resources.getColor(R.color.color_74dcff))
                    .append(content).foregroundColor(Color.WHITE);
                contentView.text = tsbuilder.build()
                contentView.movementMethod = LinkMovementMethod.getInstance()
            }

            is FollowHolder -> viewHolder.apply {
                // Nick and the fixed text both use the accent colour, unlike the other message
                // rows.
                val msg = item as FollowMessage
                val nick = msg.nick
                val prefix = "$nick "
                val content = "关注了主播"
                val tsbuilder = TextSpanBuilder.create("")
                    .append(prefix).foregroundColor(itemView.context.resources.getColor(R.color.color_74dcff))
                    .append(content).foregroundColor(itemView.context.resources.getColor(R.color.color_74dcff));
                contentView.text = tsbuilder.build()
                contentView.movementMethod = LinkMovementMethod.getInstance()
                val myNick = ServiceFactory.accountService.getAccountInfo()?.nickName
                // The button is hidden when the follower's nick equals the signed-in account's
                // nickName, and also when followStatus is 1.
                if(nick == myNick) {
                    followBtn.gone()
                } else {
                    val followStatus = viewModel.followStatus.value
                    if(followStatus == 1) {
                        followBtn.gone();
                    } else {
                        followBtn.visible()
                        followBtn.setOnClickListener {
                            // Taps while logged out do nothing.
                            if(!MallContext.isLogin()) return@setOnClickListener
                            // In the follow callback, followStatus is set to 1 and the whole list
                            // is rebound, so every follow row then hides its button.
                            viewModel.follow {
                                it.gone()
                                viewModel.followStatus.value = 1
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            is HongbaoResultHolder -> viewHolder.apply {
                // Builds three spans: the fixed prefix in the dark colour, msg.content in the
                // purple accent, then a fixed word plus msg.giftName in the dark colour.
                val msg = item as HongbaoResultMessage
                val prefix = "恭喜 "
                val content = msg.content
                val suffix = " 获得" + msg.giftName
                val tsbuilder = TextSpanBuilder.create("")
                    .append(prefix).foregroundColor(context.resources.getColor(R.color.color_default_dark))
                    .append(content).foregroundColor(context.resources.getColor(R.color.color_6966b9)).append(suffix).foregroundColor(context.resources.getColor(R.color.color_default_dark))
                contentView.text = tsbuilder.build()
                contentView.movementMethod = LinkMovementMethod.getInstance()
            }

            is DefaultViewHolder -> viewHolder.apply {
                // Covers only ROOM_DESC, NOTICE and fallback rows, which show the content as given
                // with no spans.
                contentView.text = item.content
            }

            is KoreanTvVisitorHolder -> viewHolder.apply {
                contentView.text = item.content
            }
        }

        //处理尾部边距
        if (viewHolder.itemView.layoutParams == null) {
            // Rows built from generateDefaultTextView may arrive with no layout params, so
            // wrap-content margin params are made with the 25dp right margin.
            viewHolder.itemView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { rightMargin = marginEnd }
        } else {
            (viewHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams).let { it.rightMargin = marginEnd }
        }
    }

    /**
     * Opens the sheet on the activity's fragment manager with the user's nick and id; if the
     * context is not a FragmentActivity or show fails, the error is printed and no sheet appears.
     */
    private fun showBlackBottomSheetDialog(nick : String, userId : String) {
        try {
            BlackBottomSheetDialog.show((context as FragmentActivity).supportFragmentManager, nick, userId, viewModel)
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

}
