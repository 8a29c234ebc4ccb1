/*
 * Login response body: the common API response fields plus the user's info in data.
 */
package com.ixvolio.mallsdk.login

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.service.user.UserInfo

data class LoginApiResponse(
    val data: UserInfo
) : BaseApiResponse()
