/*
 * Delivers the result of the tokenless room-entry request to RoomsViewModel. Every outcome clears
 * the view model's loading flag. A 200 response publishes the returned room data to enterRoomInfo.
 * A non-200 response, network failure, timeout or invalid response all go through failed(), which
 * publishes null instead.
 */
package com.ixvolio.mallsdk.live

import com.ixvolio.mallsdk.common.net.http_api.ApiCallback
import com.ixvolio.mallsdk.common.utils.postMainExecute
import com.ixvolio.mallsdk.live.model.EnteringResponse
import okhttp3.Call

class EnterWithoutTokenCallback(private val viewModel: RoomsViewModel) :
    ApiCallback<EnteringResponse> {

    override fun onResponse(response: EnteringResponse) {
        if (response.success200()) {
            // Both fields are written inside postMainExecute so that LiveData.value is set on the
            // main thread, which setValue requires.
            postMainExecute {
                viewModel.loading = false
                viewModel.enterRoomInfo.value = response.data
            }
        } else {
            failed()
        }
    }

    override fun onFailure(call: Call, e: Exception) {
        super.onFailure(call, e)
        failed()
    }

    override fun onTimeout() {
        super.onTimeout()
        failed()
    }

    override fun onInvalidResponse(call: Call, code: Int, msg: String, subMsg: String?) {
        super.onInvalidResponse(call, code, msg, subMsg)
        failed()
    }

    private fun failed() {
        postMainExecute {
            viewModel.loading = false
            viewModel.enterRoomInfo.value = null
        }
    }
}
