/*
 * Wraps a ConfigInfoEntry as the data payload of a BaseApiResponse.
 */
package com.ixvolio.mallsdk.service.config

import com.ixvolio.mallsdk.common.net.http_api.BaseApiResponse

class ConfigApiResponse(val data: ConfigInfoEntry): BaseApiResponse(){}
