/*
 * Decides whether the signed-in user is an anchor by searching the full anchor list, and records
 * the answer on the view model.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.AnchorListResponse
import com.ixvolio.mallsdk.service.ServiceFactory

/**
 * 获取所有主播的回调，据此判断当前用户是否为主播
 */
internal class GetAnchorListCallback(val viewModel: LivePlayViewModel) : ApiCallback<AnchorListResponse> {

    override fun onResponse(response: AnchorListResponse) {
        postMainExecute {
            if (!response.success200()) {
                return@postMainExecute
            }
            // A failed response or null data leaves isAnchor unchanged.
            val anchorList = response.data ?: return@postMainExecute

            val myUid = ServiceFactory.accountService.getUid()
            // The uid is compared as text with each userId, so any match sets isAnchor to true and
            // no match sets it to false.
            val myAnchors = anchorList.filter { it.userId == myUid.toString() }
            viewModel.isAnchor = myAnchors.isNotEmpty()
        }
    }

}
