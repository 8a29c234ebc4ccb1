/*
 * Reacts to taps on the lottery popup's join button by reading the button's current label and
 * choosing an action from it. A join label grabs the red packet and then refreshes the room's
 * timed red packet. A follow label starts a follow through FollowLotteryCallback. A share label
 * opens sharing of the room and then does the same grab and refresh.
 */
package com.ixvolio.mallsdk.live.dialog

import android.view.View

import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.live.model.LotteryInfo
import com.ixvolio.mallsdk.live.model.RedPacketsInfo
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton

internal class JoinLotteryClickListener(private val observer: LotteryInfoObserver, private val lotteryInfo: LotteryInfo) : View.OnClickListener {

    override fun onClick(it: View) {
        // Taps from a user who is not logged in are ignored.
        if (!MallContext.isLogin()) return
        val text = observer.joinLotteryBtn.text
        // The visible label serves as the state, so a label matching none of these strings does
        // nothing.
        if ((text == observer.popup.context.resources.getString(R.string.join_lottery))) {
            observer.viewModel.fetchGrabRedPackets(lotteryInfo.redPacketId) {
                // The popup's isSendSpeakMessage flag lets a speak-condition lottery send its
                // description as a barrage at most once per popup.
                if (lotteryInfo.condition == RedPacketsInfo.Condition.SPEAK.type && !observer.popup.isSendSpeakMessage) {
                    if (lotteryInfo.desc != null) {
                        observer.viewModel.sendBarrage(lotteryInfo.desc!!)
                        observer.popup.isSendSpeakMessage = true
                    }
                }
                observer.viewModel.getOnTimeRedPacketByRoom()

            }

        } else if (text == observer.popup.context.resources.getString(R.string.follow_live_join_lottery)) {
            observer.viewModel.follow(FollowLotteryCallback(this))
        } else if (text == observer.popup.context.resources.getString(R.string.share_live_join_lottery)
                || text == observer.popup.context.resources.getString(R.string.share_live_improve_the_winning_rate)
                || text == observer.popup.context.resources.getString(R.string.goon_share_improve_the_winning_rate)) {


            val info = observer.viewModel.mRoomInfo.value
            // With no room info, Kotlin's string concatenation and toString turn the missing
            // values into the text "null".
            val url = MallConstants.LIVE_ROOM_SHARE_URL + info?.roomId
            val imageUrl = info?.roomIcon.toString()
            val title = "我刚分享了" + info?.roomName
            val content = "主播推荐超多优惠好物，快来看~"
            // When no default share callback is set, nothing is shared, but the grab below still
            // runs.
            MallShareCallbackSingleton.default?.onShare(observer.popup.activity, url, imageUrl, title, content)
            observer.viewModel.fetchGrabRedPackets(lotteryInfo.redPacketId){
                observer.viewModel.getOnTimeRedPacketByRoom()
            }
        }
    }
}
