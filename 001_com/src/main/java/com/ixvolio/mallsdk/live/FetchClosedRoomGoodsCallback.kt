/*
 * Stores the goods list of a closed room in the view model's observable value, on the main thread.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.GoodsListResponse

import okhttp3.Call

/**
 * 获取已关闭直播间商品的回调
 */
class FetchClosedRoomGoodsCallback(private val viewModel: LivePlayViewModel) : ApiCallback<GoodsListResponse> {

    override fun onResponse(response: GoodsListResponse) {
        postMainExecute {
            // No success check here: any response's data is stored, as a new mutable list separate
            // from the response.
            viewModel.closedRoomGoodsList.value = response.data.toMutableList()
        }
    }

    /**
     * The base failure handling runs first, then the stored list is set to null.
     */
    override fun onFailure(call: Call, e: Exception) {
        super.onFailure(call, e)
        postMainExecute {
            viewModel.closedRoomGoodsList.value = null
        }
    }

}
