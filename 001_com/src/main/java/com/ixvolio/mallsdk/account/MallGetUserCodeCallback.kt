/*
 * Contract for supplying a user code: the implementer receives an activity and reports through the
 * given callback.
 */
package com.ixvolio.mallsdk.account

import androidx.fragment.app.FragmentActivity

interface MallGetUserCodeCallback {


   fun onGetUserCode(activity: FragmentActivity, callback: MallUserCodeCallback)

}
