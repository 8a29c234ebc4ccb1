/*
 * Run through postMainExecute, it copies the followStatus from the response data into the view
 * model's followStatus value.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.live.model.FollowResponse

internal class RoomInfoByUserResponseAction(
        private val callback: RoomInfoByUserCallback,
        private val response: FollowResponse
) : () -> Unit {
    override fun invoke() {
        callback.viewModel.followStatus.value = response.data.followStatus
    }
}
