/*
 * Receives the result of a user code request, which may be null.
 */
package com.ixvolio.mallsdk.account

 interface MallUserCodeCallback {

    fun onUserCode(userCode: String?)
}
