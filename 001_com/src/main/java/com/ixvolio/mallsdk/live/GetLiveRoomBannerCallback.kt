/*
 * Publishes the live room banner from a successful response into the view model on the main
 * thread.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.LiveRoomBannerResponse

/**
 * 获取banner回调
 */
class GetLiveRoomBannerCallback(private val viewModel: LivePlayViewModel) : ApiCallback<LiveRoomBannerResponse> {

    override fun onResponse(response: LiveRoomBannerResponse) {
        // A non-success response leaves the current banner value unchanged.
        if (response.success200()) {
            postMainExecute {
                viewModel.liveRoomBanner.value = response.data
            }
        }
    }
}
