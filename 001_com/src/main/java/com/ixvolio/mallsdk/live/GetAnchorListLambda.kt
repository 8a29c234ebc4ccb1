/*
 * Run as a plain function, it marks the viewer as an anchor when the anchor list contains the
 * current account's uid.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.live.model.AnchorListResponse
import com.ixvolio.mallsdk.service.ServiceFactory

internal class GetAnchorListLambda(
    private val outer: GetAnchorListCallback,
    private val response: AnchorListResponse
) : () -> Unit {
    override fun invoke() {
        // On failure or null data, isAnchor keeps whatever value it had before.
        if (response.success200()) {
            //判断是否是当前用户
            val list = response.data ?: return
            val mine = ServiceFactory.accountService.getUid()
            // The uid is compared as a string against each userId.
            val myAnchors = list.filter { it.userId == mine.toString() }
            outer.viewModel.isAnchor = myAnchors.isNotEmpty()
        }
    }
}
