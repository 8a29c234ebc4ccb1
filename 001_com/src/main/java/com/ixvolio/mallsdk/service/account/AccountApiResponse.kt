/*
 * Wraps a UserInfo as the data payload of a BaseApiResponse.
 */
package com.ixvolio.mallsdk.service.account

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse
import com.ixvolio.mallsdk.service.user.UserInfo

class AccountApiResponse(val data: UserInfo): BaseApiResponse(){}
