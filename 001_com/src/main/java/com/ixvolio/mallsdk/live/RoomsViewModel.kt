/*
 * Holds live-room list and room-entry state for the UI and sends the HTTP requests that fill it.
 * The list fetches write roomList, and the entry calls write enterRoomInfo, which receives null
 * when entry fails. All four requests share one loading flag, so while one is in flight the others
 * return at once and send nothing. Each request's success and failure paths clear the flag;
 * enterWithoutToken leaves that to EnterWithoutTokenCallback.
 */
package com.ixvolio.mallsdk.live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest
import com.ixvolio.mallsdk.common.net.http_api.ApiRequest2
import com.ixvolio.mallsdk.live.model.EnteringResponse
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.live.model.RoomListResponse
import com.ixvolio.mallsdk.service.ServiceFactory

class RoomsViewModel : ViewModel() {

    /**
     * Set by each list fetch from its offset: offset 0 makes it true, offset 40 makes it false.
     */
    var isRefresh: Boolean = true
    /**
     * Page size used only by fetchRooms; fetchOpeningRooms always sends 20 whatever this holds.
     */
    var count = 20
    var loading = false

    var roomList = MutableLiveData<List<RoomInfo>>()

    var enterRoomInfo = MutableLiveData<RoomInfo?>()

    /**
     * With filter true, only rooms whose uid equals the signed-in account's uid are kept; if
     * getAccountInfo returns null, every room is dropped and the list is empty.
     */
    fun fetchRooms(offset: Int, refreshLayout: RefreshLayout, filter: Boolean = false) {
        if (loading) return
        loading = true
        isRefresh = offset == 0
        ApiRequest().path("/live-api/live/get_rooms").addParam("count", count)
            .addParam("offset", offset)
            .get(
                ApiRequest.Parameters(
                    RoomListResponse::class.java, false, "获取房间列表",
                    onFailed = {
                        loading = false
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    },
                )
            ) {
                // Refresh and load-more are both finished whichever gesture started the request,
                // so neither indicator is left running.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                loading = false

                val list = it.data?.run {
                    if (!filter) {
                        return@run this
                    } else {
                        val myUserInfo = ServiceFactory.accountService.getAccountInfo()

                        // keep only the current user's own rooms
                        return@run filter { roomInfo ->
                            val uid = roomInfo.uid
                            myUserInfo != null && uid == myUserInfo.uid
                        }
                    }
                }

                // A null data field sets roomList to null rather than to an empty list.
                roomList.value = list?.toMutableList()
            }
    }

    fun enterRoom(roomId: String?) {
        // A null room id returns before loading is touched, so no request is sent and
        // enterRoomInfo keeps its old value.
        roomId ?: return
        if (loading) return
        loading = true
        ApiRequest().path("/live-api/live/room/entering")
            .addParam("room_id", roomId)
            .post(ApiRequest.Parameters(EnteringResponse::class.java, false, "进入房间", onFailed = {
                loading = false
                enterRoomInfo.value = null
            })) {
                loading = false
                enterRoomInfo.value = it.data
            }
    }

    fun enterWithoutToken(roomId: String?, anonymousUid: String, anonymousName: String) {
        roomId ?: return
        if (loading) return
        loading = true
        // Unlike enterRoom, this goes to API_LIVE_HOST on the v2 path without a token and
        // identifies the viewer by the anonymous uid and name.
        ApiRequest2().host(HostUtils.API_LIVE_HOST)
            .path("/live-api/live/room/v2/room/entering")
            .withoutToken()
            .addParam("roomId", roomId)
            .addParam("anonymousUid", anonymousUid)
            .addParam("anonymousName", anonymousName)
            .post(EnterWithoutTokenCallback(this), EnteringResponse::class.java)
    }

    /**
     * Same flow as fetchRooms against the opening_rooms path, without the filter option.
     */
    fun fetchOpeningRooms(offset: Int, refreshLayout: RefreshLayout) {
        if (loading) return
        loading = true
        isRefresh = offset == 0
        ApiRequest().path("/live-api/live/opening_rooms")
            .addParam("count", 20)
            .addParam("offset", offset)
            .get(
                ApiRequest.Parameters(
                    RoomListResponse::class.java, false, "开播房间列表",
                    onFailed = {
                        loading = false
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                    },
                )
            ) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                loading = false

                val list = it.data?.run {
                    return@run this
                }

                roomList.value = list?.toMutableList()
            }
    }

}
