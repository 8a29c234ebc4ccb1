/*
 * When a FollowResponse passes success200(), it posts a RoomInfoByUserResponseAction through
 * postMainExecute to store the follow status. Other responses change nothing.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.FollowResponse

internal class RoomInfoByUserCallback(
        val viewModel: LivePlayViewModel
) : ApiCallback<FollowResponse> {
    override fun onResponse(response: FollowResponse) {
        if (response.success200()) {
            postMainExecute(RoomInfoByUserResponseAction(this, response))
       }
    }
}
