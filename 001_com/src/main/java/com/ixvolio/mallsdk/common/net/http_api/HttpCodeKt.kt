/*
 * Top-level Int constants for the code field of server replies, exposed to Java callers as
 * HttpCodeKt; ApiRequest2 matches 20, 21, 22 and 24 to log the user out.
 */
@file:JvmName("HttpCodeKt")

package com.ixvolio.mallsdk.common.net.http_api

//Api返回码
const val API_CODE_SUCCESS = 0 //成功
const val API_CODE_EXPIRED_TOKEN = 20 //token过期
const val API_CODE_KICKED = 21 //被踢下线
const val API_CODE_FREEZE_ACCOUNT = 22 //冻结账号
const val API_CODE_INVALID_TOKEN = 24 //无效的token
const val HTTP_EC_DB_NO_DATA = 6000 // 数据库没有数据

const val HTTP_EC_RP_NOT_PASS = 13202
const val HTTP_EC_MIC_SITE_FULL = 12010 // 麦位满

const val HTTP_EC_ALREADY_IN_QUEUE = 12101 // 已在排麦队列中
const val HTTP_EC_NOT_IN_QUEUE = 12102 // 不在排麦队列中

const val HTTP_EC_SHIELD = 900
const val HTTP_EC_CONTENT_VIOLATION = 13404
