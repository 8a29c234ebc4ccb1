package com.ixvolio.mallsdk.immersionbar;

/**
 * 内部回调接口，组合导航栏变化监听与Runnable
 */
interface ImmersionCallback extends OnNavigationBarListener,Runnable {

}
