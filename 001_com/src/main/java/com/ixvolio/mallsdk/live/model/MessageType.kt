package com.ixvolio.mallsdk.live.model

/**
 * Kinds of room message, each with a fixed priority. Many types share 4, so priority alone cannot
 * tell types apart.
 */
enum class MessageType(val priority: Int) {
    /**
     * BASE has the largest value, 128.
     */
    BASE(128),

    // 聊天消息
    CHAT(32),
    // 公告消息
    NOTICE(0),
    // 房间描述消息
    ROOM_DESC(0),
    // 直播消息
    LIVE(4),
    // 系统消息
    SYSTEM(4),
    // 礼物消息
    GIFT(4),
    // 表情消息
    EMOJI(4),
    // k歌礼物消息
    KTV_GIFT(4),
    // k歌
    KTV_SING_STATE(4),
    // 中奖礼物消息
    WIN_GIFT(4),
    // 已点歌曲消息
    SONG_LIST(4),
    // 用户来访
    USER_ACCESS(4),
    // 人才关注
    TALENT_FOLLOW(4),
    // 引导关注
    GUIDE_FOLLOW(4),
    // 加入群
    JOIN_CLUB(4),
    // 邀请上麦
    INVITE_TO_MIC(4),
    // 韩语直播访客消息
    KOREAN_TV_VISITOR(4),
    // 被动种草
    PASSIVE_GRASS(4),
    // 关注功能
    FOLLOW(4),
    // 领取红包结果列表
    HONGBAO_RESULT(4)
}
