/*
 * Maps each SDK variant to the integer code stored through setSDKType.
 */
package com.ixvolio.mallsdk.common

enum class SdkType (val type:Int){
    HAN_JU_TV(0),
    LIVE(1),//直播
    IDOL_YX_APP(2),
    RR(3)
}
