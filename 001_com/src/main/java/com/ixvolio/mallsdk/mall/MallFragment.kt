/*
 * Hosts a mall web page in an X5 web view and connects it to the native app. Arguments from
 * newInstance or loadUrl are read in onViewCreated, which wires up the loading animation,
 * pull-to-refresh, the error view and both web clients, registers the bridge handlers, and then
 * calls realLoadUrl to add the network, status-bar and uid query parameters before loading. Pages
 * call native code through named handlers registered in initWebViewBridge. Native code calls the
 * page through callHandler, for lifecycle events and for results such as the user code, chosen
 * images or input text.
 */
package com.ixvolio.mallsdk.mall

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.JavascriptInterface
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.URLUtil
import com.tencent.smtt.sdk.WebView
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.account.MallGetUserCodeCallbackSingleton
import com.ixvolio.mallsdk.account.MallUserCodeCallback
import com.ixvolio.mallsdk.account.MallUserCodeCallbackSingleton
import com.ixvolio.mallsdk.common.FinishActivityManager
import com.ixvolio.mallsdk.common.MallConstants
import com.ixvolio.mallsdk.common.MallContext
import com.ixvolio.mallsdk.common.net.HostUtils
import com.ixvolio.mallsdk.common.utils.DeviceUuidFactory
import com.ixvolio.mallsdk.common.utils.NetUtil
import com.ixvolio.mallsdk.common.utils.PermissionsUtils
import com.ixvolio.mallsdk.common.utils.ScreenUtils
import com.ixvolio.mallsdk.common.utils.SystemUtils
import com.ixvolio.mallsdk.common.utils.showToast
import com.ixvolio.mallsdk.common.utils.calendarprovider.CalendarEvent
import com.ixvolio.mallsdk.common.utils.calendarprovider.CalendarProviderManager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ixvolio.mallsdk.live.LivePlayActivity
import com.ixvolio.mallsdk.live.RoomsViewModel
import com.ixvolio.mallsdk.live.model.RoomInfo
import com.ixvolio.mallsdk.mall.data.EnterLiveRoomBean
import com.ixvolio.mallsdk.mall.data.OpenLivePopupBean
import com.ixvolio.mallsdk.mall.data.PointLogBean
import com.ixvolio.mallsdk.mall.data.ReminderBean
import com.ixvolio.mallsdk.mall.data.ScrollOffsetBean
import com.ixvolio.mallsdk.mall.data.StatusBarTextTypeBean
import com.ixvolio.mallsdk.mall.data.RoomSendTextBean
import com.ixvolio.mallsdk.mall.listener.MallListenerCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.MallScrollChangedCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.MallShareBean
import com.ixvolio.mallsdk.mall.listener.MallShareCallbackSingleton
import com.ixvolio.mallsdk.customview.refresh.MyRefreshHeader
import com.ixvolio.mallsdk.mall.view.NetworkEmptyView
import com.ixvolio.mallsdk.service.ServiceFactory
import com.ixvolio.mallsdk.common.event.RoomSendTextEvent
import com.ixvolio.mallsdk.webview.base.X5WebChromeClient
import com.ixvolio.mallsdk.webview.bridge.DefaultHandler
import com.ixvolio.mallsdk.webview.client.JsX5WebViewClient
import com.ixvolio.mallsdk.webview.inter.BridgeHandler
import com.ixvolio.mallsdk.webview.inter.CallBackFunction
import com.ixvolio.mallsdk.webview.inter.InterWebListener
import com.ixvolio.mallsdk.webview.tools.AndroidBug5497Workaround
import com.ixvolio.mallsdk.webview.utils.ToastUtils
import com.ixvolio.mallsdk.webview.view.X5WebView

import org.greenrobot.eventbus.EventBus

/**
 * MallSdk 处理类
 */

class MallFragment: Fragment(), MallUserCodeCallback {
    /**
     * Set in onCreateView. loadUrl treats null here as "no view yet" and stores its values in
     * arguments instead of loading.
     */
    private var mRootView: View? = null
    private var mWebView: X5WebView? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mEmptyView: NetworkEmptyView? = null
    private var mLoadingView: ImageView? = null
    private var mLoadingAnimation: AnimationDrawable? = null
    /**
     * Created at most once, in onResume, and only when hosted by MallActivity. Released in
     * onDestroy.
     */
    private var mWorkaround: AndroidBug5497Workaround? = null

    /**
     * Starts as the argument URL and is then replaced by realLoadUrl with the URL that carries the
     * added query parameters. The reloadWeb handler and onUserCode read it.
     */
    private var url = ""

    // 网页背景透明
    private var mTransparent: Boolean = false
    /**
     * Extra request headers passed to the load in realLoadUrl. They travel through arguments as a
     * Gson JSON string.
     */
    private var mAdditionalHttpHeaders: Map<String, String>? = null

    /**
     * Asset page compared with the web view's current URL in onKeyDownChild, so that a back press
     * there is left to the caller.
     */
    private val ERROR_URL = "file:///android_asset/empty_index.html"

    // 是否从 MallActivity 打开
    private var mIsFromMallActivity = false

    // 记录userCode
    private var userCode: String? = null

    // 当前页面的链接，页面开始加载时记录；之前为 url
    private var pageUrl: String? = null

    // 商品详情链接
    private var productDetailsUrl = ""

    /**
     * Its enterRoomInfo is observed in onViewCreated to open the live-play screen.
     */
    private var mRoomsViewModel: RoomsViewModel? = null

    /** Runs once, when the page first finishes loading. */
    var pageLoaded: (() -> Unit)? = null

    /**
     * Shared by the chrome client and the web view client, so progress and error events from both
     * drive the same loading animation, refresh header and empty view.
     */
    private val interWebListener = object : InterWebListener{
        override fun showErrorView(type: Int) {
            when (type) {
                // Only type 1001 shows the empty view. Any other type leaves the page as it is.
                1001 -> loadEmptyUrl()
            }
        }

        override fun showTitle(title: String?) {

        }

        override fun hindProgressBar() {
            // Ends any pull-to-refresh in progress as well as the centre loading animation.
            mRefreshLayout?.finishRefresh()
            mLoadingAnimation?.let {
                // stop() runs first, so isRunning is false afterwards and the second check hides
                // the image if it is visible.
                it.stop()
                if (it.isRunning && mLoadingView?.visibility != View.VISIBLE) {
                    mLoadingView?.visibility = View.VISIBLE
                    return
                }
                if (!it.isRunning && mLoadingView?.visibility == View.VISIBLE) {
                    mLoadingView?.visibility = View.GONE
                }
            }
        }

        override fun startProgress(newProgress: Int) {
            // While the pull-to-refresh header shows its own animation, the centre loading
            // animation is left alone.
            if (mRefreshLayout?.state == RefreshState.Refreshing) {
                return
            }
            mLoadingAnimation?.let {
                // The animation starts below 100 percent and stops at exactly 100. For example,
                // progress 30 then 70 keeps it running, and 100 stops and hides it.
                if (newProgress < 100 && !it.isRunning) {
                    it.start()
                } else if (newProgress == 100 && it.isRunning) {
                    it.stop()
                }

                // Visibility follows the animation's running state. The early return skips the
                // hide check once the image has just been shown.
                if (it.isRunning && mLoadingView?.visibility != View.VISIBLE) {
                    mLoadingView?.visibility = View.VISIBLE
                    return
                }
                if (!it.isRunning && mLoadingView?.visibility == View.VISIBLE) {
                    mLoadingView?.visibility = View.GONE
                }
            }
        }

        fun loadEmptyUrl() {
            mEmptyView?.visibility = View.VISIBLE
        }
    }

    companion object {
        const val TAG = "MallFragment"

        const val EXTRA_URL = "url"
        // 背景透明
        const val EXTRA_BACKGROUND_TRANSPARENT = "background_transparent"
        // 添加自定义请求头
        const val EXTRA_ADDITIONAL_HTTP_HEADERS = "additional_http_headers"

        const val EXTRA_IS_FROM_MALLACTIVITY = "is_from_mallactivity"

        /**
         * Puts every setting into arguments, which onViewCreated reads back. Headers are only
         * added when not null and are stored as JSON, for example {"token":"a"}.
         */
        fun newInstance(url: String, backgroundTransparent: Boolean = false, additionalHttpHeaders: Map<String, String>? = null, isFromMallActivity: Boolean = false): MallFragment {
            val fragment = MallFragment()
            val b = Bundle()
            b.putString(EXTRA_URL, url)
            b.putBoolean(EXTRA_BACKGROUND_TRANSPARENT, backgroundTransparent)
            additionalHttpHeaders?.let {
                val json = Gson().toJson(it)
                b.putString(EXTRA_ADDITIONAL_HTTP_HEADERS, json)
            }
            b.putBoolean(EXTRA_IS_FROM_MALLACTIVITY, isFromMallActivity)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onUserCode can reach this fragment for
        // as long as it exists.
        MallUserCodeCallbackSingleton.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent. The stored reference is also the marker that loadUrl checks.
        mRootView = inflater.inflate(R.layout.fragment_mall_idolyx, null, false)
        return mRootView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 传入的url
        url = arguments?.getString(EXTRA_URL) ?: ""
        mIsFromMallActivity = arguments?.getBoolean(EXTRA_IS_FROM_MALLACTIVITY) ?: false
        // 背景透明
        mTransparent = arguments?.getBoolean(EXTRA_BACKGROUND_TRANSPARENT) ?: false
        val headersJson = arguments?.getString(EXTRA_ADDITIONAL_HTTP_HEADERS) ?: ""
        if (headersJson.isNotEmpty()) {
            // Gson parses the JSON object into a Map, which is cast to string values. A missing or
            // empty string leaves the headers null.
            mAdditionalHttpHeaders = Gson().fromJson(headersJson, Map::class.java) as Map<String, String>
        }

        mWebView = view.findViewById(R.id.web_view) as X5WebView
        mEmptyView = view.findViewById(R.id.empty_view) as NetworkEmptyView
        mEmptyView?.isActivity(mIsFromMallActivity)
        mEmptyView?.setOnClickListener(object: NetworkEmptyView.OnClickListener {
            override fun onBack() {
                activity?.finish()
            }

            override fun onRetry() {
                // Retry hides the empty view and reloads the current page.
                reload()
            }

        })

        // 加载动画
        mLoadingView = view.findViewById(R.id.idolyc_loading_view) as ImageView
        mLoadingView?.setImageResource(R.drawable.idolyc_loading)
        mLoadingView?.visibility = View.GONE
        // The loading image's drawable is an AnimationDrawable, which the listener starts and
        // stops according to page progress.
        mLoadingAnimation = mLoadingView?.drawable as AnimationDrawable?

        // 下拉刷新
        mRefreshLayout = view.findViewById(R.id.refresh_layout) as SmartRefreshLayout
        val refreshHeader = MyRefreshHeader(context)
        refreshHeader.isActivity(mIsFromMallActivity)
        mRefreshLayout?.apply {
            // Pull-to-refresh starts disabled. Only the openDropdownRefresh handler turns it on,
            // and onPageFinished turns it off again after every page load.
            setEnableRefresh(false)
            setEnableLoadMore(false)
            setRefreshHeader(refreshHeader)
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    reload()
                }

            })
        }

        // Both clients report to the same listener. The web view client also gets this fragment so
        // it can record page URLs and fire pageLoaded.
        mWebView?.x5WebChromeClient?.setWebListener(interWebListener)
        val webViewClient = CustomWebViewClient(this, mIsFromMallActivity, mWebView, mRefreshLayout, context)
        webViewClient.setWebListener(interWebListener)
        mWebView?.setWebViewClient(webViewClient)

        // 兼容嵌套RefreshLayout
        mWebView?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Every touch asks the refresh layout's parent not to intercept, so an outer
                // container does not take over scrolling inside the page. Returning false lets the
                // web view still handle the event itself.
                val parent: ViewParent? = mRefreshLayout?.parent
                parent?.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })

        // The user agent and bridge are set up before realLoadUrl, so the first request and the
        // first page already see them.
        addUserAgent()

        initWebViewBridge()

        // 加载url
        realLoadUrl()

        // The ViewModel is scoped to this fragment through a NewInstanceFactory. Each room info
        // posted to enterRoomInfo opens LivePlayActivity while the view is alive.
        mRoomsViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            RoomsViewModel::class.java)
        mRoomsViewModel?.enterRoomInfo?.observe(viewLifecycleOwner, object : Observer<RoomInfo?>{
            override fun onChanged(t: RoomInfo?) {
                activity?.let {
                    LivePlayActivity.startActivity(it, t!!)
                }
            }

        })
    }

    /**
     * Appends app tokens to the web view's user agent, for example "<default> IDOL/Android
     * Source/Mall_Android SDKVersion/x DeviceModel/ModelName DeviceID/<uuid>". SDKVersion is
     * skipped when the metadata value is null or empty. Whitespace is removed from the model so it
     * stays a single token.
     */
    private fun addUserAgent() {
        // 添加UA
        var userAgentString = mWebView?.settings?.userAgentString
        userAgentString += " IDOL/Android Source/Mall_Android"
        context?.let { context ->
            val sdkVersion = SystemUtils.getMetaDataSDKVersion(context)
            if (!sdkVersion.isNullOrEmpty()) {
                userAgentString += " SDKVersion/${sdkVersion}"
            }
            val deviceModel = SystemUtils.getSystemModel()?.replace("\\s".toRegex(),"")
            userAgentString += " DeviceModel/${deviceModel}"

            val deviceId = DeviceUuidFactory(context).deviceUuid
            userAgentString += " DeviceID/${deviceId}"
        }
        Log.d(TAG, "${userAgentString}")
        mWebView?.settings?.setUserAgent(userAgentString.toString())
    }

    /**
     * Before the view exists, the values only replace arguments, which onViewCreated reads later.
     * Once the view exists, they are applied at once and the page loads.
     */
    fun loadUrl(url: String, backgroundTransparent: Boolean = false, additionalHttpHeaders: Map<String, String>? = null) {
        if (mRootView == null) {
            // 存储一下数据，以便后续设置给外部添加进来的 Fragment
            val b = Bundle()
            b.putString(EXTRA_URL, url)
            b.putBoolean(EXTRA_BACKGROUND_TRANSPARENT, backgroundTransparent)
            additionalHttpHeaders?.let {
                val json = Gson().toJson(it)
                b.putString(EXTRA_ADDITIONAL_HTTP_HEADERS, json)
            }
            arguments = b
        } else {
            this.url = url
            mTransparent = backgroundTransparent
            mAdditionalHttpHeaders = additionalHttpHeaders
            realLoadUrl()
        }
    }

    /**
     * Applies transparency, then builds the final URL and loads it. An empty url loads nothing.
     */
    private fun realLoadUrl() {
        if (mTransparent) {
            mWebView?.setBackgroundColor(Color.TRANSPARENT)
            mWebView?.background?.alpha = 0
        }

        if (url.isNotEmpty()) {
            // 国聚UID
            var hanjuUid = MallContext.getUid();
            // Network status is 1 for Wi-Fi, 2 for mobile and 0 otherwise, as mapped by
            // getNetWorkState.
            var networkStatus = getNetWorkState();

            // app内的statusBar高度作为参数传给H5
            var statusbarHeight = context?.let {
                val statusbarHeight: Int = ScreenUtils.getStatusHeight(it)
                val dm = it.resources.displayMetrics
                val density = dm.density
                (statusbarHeight / density).toInt()
            } ?: 0

            val builder = Uri.Builder()
            builder.encodedPath(url)

            if (url.contains("?")) {
                url += "&networkStatus=${networkStatus}&statusbarHeight=${statusbarHeight}"
                if (!hanjuUid.isNullOrEmpty()) {
                    url += "&hanjuUid=${hanjuUid}"
                }
                builder.encodedPath(url)
            } else {
                builder.appendQueryParameter("networkStatus", networkStatus.toString())
                builder.appendQueryParameter("statusbarHeight", statusbarHeight.toString())
                if (!hanjuUid.isNullOrEmpty()) {
                    builder.appendQueryParameter("hanjuUid", hanjuUid)
                }
            }

            // The result replaces url, so later reloadWeb calls and onUserCode's host check use
            // the URL with parameters.
            url = builder.toString()

            Log.d(TAG, "LoadUrl: $url")

            if (mAdditionalHttpHeaders != null) {
                mWebView?.loadUrl(url, mAdditionalHttpHeaders)
            } else {
                mWebView?.loadUrl(url)
            }
        }
    }

    /**
     * Hides the empty view first so the reloaded page is visible. Used by the retry button and by
     * pull-to-refresh.
     */
    private fun reload() {
        if (mEmptyView?.visibility == View.VISIBLE) {
            mEmptyView?.visibility = View.GONE
        }
        mWebView?.reload()
    }

    /**
     * JavaScript is switched on here and off in onStop, so scripts run only between onResume and
     * onStop.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()
        mWebView?.resumeTimers()
        mWebView?.onResume()
        mWebView?.settings?.javaScriptEnabled = true

        // The keyboard workaround is created once, and only for MallActivity hosts.
        if (mWorkaround == null) {
            if (mIsFromMallActivity) {
                mWorkaround = AndroidBug5497Workaround(activity)
            }
        }
        // The page is told after the web view and its timers resume, so its onResume handler can
        // run.
        callHandlerResume()
    }

    override fun onPause() {
        super.onPause()
        // The page hears onPause before the timers pause, while its scripts can still run.
        callHandlerPause()
        mWebView?.onPause()
        mWebView?.pauseTimers()
    }

    override fun onStop() {
        super.onStop()
        mWebView?.settings?.javaScriptEnabled = false;
    }

    override fun onDestroy() {
        mWorkaround?.onDestroy()
        MallUserCodeCallbackSingleton.unregister(this)
        super.onDestroy()
    }

    /**
     * 提供给模块的按返回键的具体实现
     */
    fun onKeyDownChild(event: KeyEvent?): Boolean? {
        // Acts only on the first back key event (repeatCount 0) and only when the page has
        // history. Returns null when the caller should handle back, otherwise the result of
        // pageGoBack.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0 && mWebView != null && mWebView!!.pageCanGoBack()){
            // On the error asset page, back is left to the caller instead of stepping through
            // history.
            if (mWebView?.url == ERROR_URL) {
                // 错误页面的处理逻辑（比如：直接finish）
                return null
            } else {
                return mWebView?.pageGoBack(); // 去往前面的页面
            }
        }
        return null
    }

    @JavascriptInterface
    fun initWebViewBridge() {
        // 添加一个默认handler，用于获取网页传值过来的处理
        mWebView?.setDefaultHandler(DefaultHandler())

        // 重新加载当前页面
        mWebView?.registerHandler("reloadWeb", object: BridgeHandler{
            override fun handler(data: String?, function: CallBackFunction) {
                // Loads url, the address with the added parameters, which may differ from the page
                // currently shown.
                mWebView?.loadUrl(url)
            }
        })

        // 获取userCode
        mWebView?.registerHandler("getUserCode", object: BridgeHandler{
            override fun handler(data: String?, function: CallBackFunction) {
                // The registered provider fetches the user code and reports back through
                // onUserCode. Nothing is returned through function here.
                activity?.let { activity ->
                    MallGetUserCodeCallbackSingleton.default?.onGetUserCode(activity, this@MallFragment)
                }
            }
        })

        // 调用分享
        mWebView?.registerHandler("callToShare", object: BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let {
                    // Missing share fields become empty strings before the share callback is
                    // called.
                    val jsonObject = Gson().fromJson(data, MallShareBean::class.java)
                    activity?.let {activity ->
                        val url = jsonObject.url ?: ""
                        val imageUrl = jsonObject.imageUrl ?: ""
                        val title = jsonObject.title ?: ""
                        val text = jsonObject.text ?: ""
                        MallShareCallbackSingleton.default?.onShare(activity, url, imageUrl, title, text)
                    }
                }
            }
        })

        // 关闭商城页面
        mWebView?.registerHandler("closeWeb", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                activity?.finish()
            }
        })

        // web新开一个页面
        mWebView?.registerHandler("openNewWeb", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let {
                    val jsonObject = Gson().fromJson(data, MallShareBean::class.java)
                    context?.let {context ->
                        if (data.isNotEmpty()) {
                            val newPageUrl = jsonObject.url ?: ""
                            val v: String? = getValueByName(newPageUrl, "insertShopWeb")
                            if (v == "1") {
                                // 在购物车前面插入一个购物车微页面
                                val shopUrl: String? = ServiceFactory.configService.getConfig()?.openShop
                                if (!shopUrl.isNullOrEmpty()) {
                                    MallActivity.startActivity(context, shopUrl)
                                }
                            }
                            MallActivity.startActivity(context, newPageUrl)
                        }
                    }
                }
            }
        })

        // 内部web返回上个页面
        mWebView?.registerHandler("goBack", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Steps back in the page history, and finishes the activity once no history is
                // left.
                if (mWebView!!.pageCanGoBack()) {
                    mWebView?.pageGoBack()
                } else {
                    activity?.finish()
                }
            }
        })

        // 设置购物车未读消息数
        mWebView?.registerHandler("saveShoppingCartNum", object : BridgeHandler{
            override fun handler(data: String?, function: CallBackFunction) {
                context?.let { context ->
                    try {
                        // A null or non-numeric count throws and is answered with "false". A valid
                        // count is saved with commit, which writes synchronously, before answering
                        // "true".
                        val messageNum: Int = data!!.toInt()
                        // 保存到 SP 中
                        val sp: SharedPreferences = context.getSharedPreferences(MallConstants.PREFERENCE_IDOLYC, Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = sp.edit()
                        editor.putInt(MallConstants.SHOP_NUM, messageNum)
                        editor.commit()
                        function.onCallBack("true")
                    } catch (e: Exception) {
                        function.onCallBack("false")
                    }
                }
            }
        })

        // 设置app的statusbar文字颜色
        mWebView?.registerHandler("statusBarTextType", object : BridgeHandler{
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let {
                    val jsonObject = Gson().fromJson(data, StatusBarTextTypeBean::class.java)
                    // type 1 asks for dark status bar text. The request is ignored unless the
                    // fragment is hosted by MallActivity.
                    if (mIsFromMallActivity) {
                        setAndroidNativeLightStatusBar(jsonObject.type == 1)
                    }
                }
            }

        })

        // 打开/关闭 下拉刷新
        mWebView?.registerHandler("openDropdownRefresh", object : BridgeHandler{
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let {
                    // Reuses StatusBarTextTypeBean: type 1 enables pull-to-refresh, and any other
                    // value disables it.
                    val jsonObject = Gson().fromJson(data, StatusBarTextTypeBean::class.java)
                    mRefreshLayout?.setEnableRefresh(jsonObject.type == 1)
                }
            }
        })

        // 选择图片
        mWebView?.registerHandler("chooseImage", object: BridgeHandler{
            override fun handler(data: String?, function: CallBackFunction) {
                // H5调用客户端的相册选取图片
                MallListenerCallbackSingleton.default?.onChooseImage()
            }
        })

        /*弹出输入框*/
        mWebView?.registerHandler("showInputView", object: BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Acted on only when hosted by MallActivity. The typed text returns through
                // onInputViewSend.
                if (!mIsFromMallActivity) return
                MallListenerCallbackSingleton.default?.onShowInputView()
            }
        })

        /*关闭微页面*/
        mWebView?.registerHandler("dismissWeb", object: BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                activity?.let {
                    it.finish()
                }
            }
        })

        // 进入直播间
        mWebView?.registerHandler("enterLiveRoom", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let{ it ->
                    val jsonObject = Gson().fromJson(data, EnterLiveRoomBean::class.java)
                    val roomid = jsonObject.roomid
                    activity?.let { activity ->
                        if (!roomid.isNullOrEmpty()) {
                            LivePlayActivity.startActivity(activity, roomid)
                        }
                    }

                }
            }
        })

        // 根据roomId进入直播间
        mWebView?.registerHandler("enterLiveRoomByRoomId", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let{ it ->
                    val jsonObject = Gson().fromJson(data, EnterLiveRoomBean::class.java)
                    val roomId = jsonObject.roomid
                    if (!roomId.isNullOrEmpty()) {
                        activity?.let { activity ->
                            LivePlayActivity.startActivity(activity, roomId)
                        }
                    }
                }
            }
        })

        // web关闭子页面
        mWebView?.registerHandler("clearChildWebPage", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // Acts only when the host is MallActivity, passing that class to
                // FinishActivityManager.finishActivityExcludeCurrent.
                if (activity is MallActivity) {
                    FinishActivityManager.getManager().finishActivityExcludeCurrent(
                        MallActivity::class.java)
                }
            }

        })

        // 添加到日历提醒
        mWebView?.registerHandler("addReminders", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                // addCalendar answers the page through function with "true" or "false".
                addCalendar(data, function)
            }

        })

        // 回传商品详情页面滚动的offcetY
        mWebView?.registerHandler("webScrollOffset", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let {
                    val jsonObject = Gson().fromJson(data, ScrollOffsetBean::class.java)
                    val offsetY = jsonObject.offsetY
                    // Forwards the page's offsetY to the registered scroll listener.
                    MallScrollChangedCallbackSingleton.default?.onScrollChanged(offsetY)
                }
            }

        })

        // 发送弹幕
        mWebView?.registerHandler("roomSendText", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                data?.let {
                    val jsonObject = Gson().fromJson(data, RoomSendTextBean::class.java)
                    jsonObject.text?.let {
                        // Text is posted on the default EventBus as a RoomSendTextEvent. A missing
                        // text field posts nothing.
                        EventBus.getDefault().post(RoomSendTextEvent(it))
                    }
                }
            }

        })

    }

    /**
     * Called through MallUserCodeCallbackSingleton after getUserCode. The code is always stored,
     * but sent to the page only when the page's host equals the mall H5 host.
     */
    override fun onUserCode(userCode: String?) {
        this.userCode = userCode
        // userCode 只交给商城 H5 host 的页面
        val mallHost = Uri.parse(HostUtils.H5_HOST).host
        // pageUrl is set by onPageStarted. Before any page has started, url is compared instead. A
        // null mall host sends nothing.
        if (mallHost != null && mallHost == Uri.parse(pageUrl ?: url).host) {
            mWebView?.callHandler("sendUserCode", userCode);
        }
    }

    /**
     * 获取当前网络链接方式
     */
    private fun getNetWorkState(): Int {
        // The value stays 0 for any state other than mobile or Wi-Fi, and also when there is no
        // context.
        var networkState = 0
        MallContext.getContext()?.let { context ->
            when(NetUtil.getNetWorkState(context)) {
                NetUtil.NETWORK_MOBILE -> networkState = 2
                NetUtil.NETWORK_WIFI -> networkState = 1
            }
        }
        return networkState
    }

    /**
     * dark 是否暗色图标
     */
    private fun setAndroidNativeLightStatusBar(dark: Boolean) {
        // Sets up ImmersionBar with full screen, a hidden navigation bar and a white navigation
        // bar colour. Status text is dark when dark is true.
        activity?.let {
            ImmersionBar.with(it)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .statusBarDarkFont(dark)
                .navigationBarColor(R.color.white)
                .autoNavigationBarDarkModeEnable(true)
                .init()
        }
    }

    private fun callHandlerPause() {
        mWebView?.callHandler("onPause")
    }

    private fun callHandlerResume() {
        mWebView?.callHandler("onResume")
    }

    /**
     * 选择图片结果, 通知网页图片地址
     */
    fun onChooseImageSuccess(path: String) {
        // Paired with the chooseImage handler: the path is handed to the page once the native
        // chooser returns.
        mWebView?.callHandler("onChooseImageSuccess", path)
    }

    /**
     * 将输入框消息传递给web
     */
    fun onInputViewSend(message: String) {
        mWebView?.callHandler("onInputViewSend", message);
    }

    /**
     * 更新直播间商品详情
     */
    fun onGoodsDetails(data: OpenLivePopupBean) {
        // Live popup data is sent to the page as JSON under the openLivePopup handler.
        mWebView?.callHandler("openLivePopup", Gson().toJson(data));
    }

    /**
     * 发送日志点
     */
    fun sendAnalyWeb(pointLog: PointLogBean) {
        // Analytics points are sent to the page as JSON under the pointLog handler.
        mWebView?.callHandler("pointLog", Gson().toJson(pointLog));
    }

    override fun onDetach() {
        // The web view is destroyed on detach, after onDestroy has unregistered the user-code
        // callback.
        mWebView?.destroy()
        super.onDetach()
    }

    /**
     * 将选取图片的结果交给web端使用
     */
    fun onMallActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the file chooser request code is forwarded. The chrome client passes data and
        // resultCode on to the pending upload.
        if (requestCode == X5WebChromeClient.FILE_CHOOSER_RESULT_CODE_5) {
            mWebView?.getX5WebChromeClient()?.uploadMessageForAndroid5(data, resultCode);
        }
    }

    /**
     * Does nothing without an activity or data. Otherwise it asks for calendar read and write
     * permission and adds the event once permission is granted.
     */
    private fun addCalendar(data: String?, function: CallBackFunction) {
        activity?.let {
            data?.let {
                PermissionsUtils.getInstance().chekPermissions(activity, arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR),
                    object : PermissionsUtils.IPermissionsResult {
                        override fun passPermissons() {
                            try {
                                val jsonObject = Gson().fromJson(data, ReminderBean::class.java)
                                val title = jsonObject.title
                                val description = jsonObject.description
                                val beginTimeMillis = jsonObject.beginTimeMillis
                                val endTimeMillis = jsonObject.endTimeMillis
                                val calendarEvent = CalendarEvent(
                                    title,
                                    description,
                                    "",
                                    beginTimeMillis,
                                    endTimeMillis,
                                    5,
                                    "")

                                // 判断是否存在
                                val isEventAlreadyExist = CalendarProviderManager.isEventAlreadyExist(
                                    activity,
                                    beginTimeMillis,
                                    endTimeMillis,
                                    title
                                )
                                // An event with the same begin time, end time and title counts as
                                // existing and is not added again. The page gets "false".
                                if (isEventAlreadyExist) {
                                    showToast(msg = "日历提醒已存在，请勿重复添加")
                                    function.onCallBack("false")
                                } else {
                                    val result = CalendarProviderManager.addCalendarEvent(activity, calendarEvent)
                                    // A result of 0 from addCalendarEvent counts as success.
                                    // Anything else counts as failure.
                                    if (result == 0) {
                                        showToast(msg = "加入日历提醒成功")
                                        function.onCallBack("true")
                                    } else {
                                        showToast(msg = "加入日历提醒失败")
                                        function.onCallBack("false")

                                    }
                                }
                            } catch (e: Exception) {
                                // Malformed JSON or provider errors also end with a failure toast
                                // and "false".
                                e.printStackTrace()
                                showToast(msg = "加入日历提醒失败")
                                function.onCallBack("false")
                            }

                        }

                        override fun forbitPermissons() {
                        }

                    })
            }
        }
    }

    private fun getValueByName(url: String, name: String): String {
        var result = ""
        val index = url.indexOf("?")
        val temp = url.substring(index + 1)
        val keyValue = temp.split("&".toRegex()).toTypedArray()
        for (str in keyValue) {
            if (str.contains(name)) {
                result = str.replace("$name=", "")
                break
            }
        }
        return result
    }

    /**
     * Extends JsX5WebViewClient with page tracking, status bar styling and handling of payment app
     * schemes. It holds the fragment so it can write pageUrl and read pageLoaded.
     */
    private class CustomWebViewClient(val fragment: MallFragment, val isFromMallActivity: Boolean, val webView: X5WebView?, val refreshLayout: SmartRefreshLayout?, val context: Context?)
        : JsX5WebViewClient(webView, context) {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Records the URL as the page starts, so onUserCode checks the host of the page
            // actually loading.
            fragment.pageUrl = url
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // pageLoaded is cleared before it is invoked, so it runs once, on the first finished
            // page.
            fragment.pageLoaded?.also { fragment.pageLoaded = null }?.invoke()
            // Each finished page turns pull-to-refresh off until the page asks for it again.
            refreshLayout?.setEnableRefresh(false)
            if (isFromMallActivity) {
                url?.let {
                    // statusBarTextType=1 in the finished page's query gives dark status text. Any
                    // other value, or no value, gives light text.
                    val v: String? = SystemUtils.getValueByName(it, "statusBarTextType")
                    if (v == "1") {
                        setAndroidNativeLightStatusBar(true)
                    } else if (v != "1") {
                        setAndroidNativeLightStatusBar(false)
                    }
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url: String = request?.getUrl().toString()
            // 如果是微信支付链接
            if (url.startsWith("weixin://wap/pay?")) {
                if (isAppExist(context!!, "com.tencent.mm")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    context!!.startActivity(intent)
                } else {
                    ToastUtils.showToast("请先安装微信")
                }
                return true
            }

            // 如果是支付宝链接
            if (parseAlipayScheme(url)) {
                // The other payment scheme is parsed into an intent pinned to the checked package,
                // with component and selector cleared and BROWSABLE added. Parse or start errors
                // are only printed.
                try {
                    if (isAppExist(context!!, "com.eg.android.AlipayGphone")) {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.setPackage("com.eg.android.AlipayGphone")
                        context!!.startActivity(intent)
                    } else {
                        ToastUtils.showToast("请先安装支付宝")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The host activity is finished after this link is handled, whether or not the app
                // was found.
                fragment.activity?.finish()
                return true
            }

            // Network URLs are loaded into the view directly, and the call still falls through to
            // the superclass.
            if (URLUtil.isNetworkUrl(url)) {
                view?.loadUrl(url)
            }

            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * 是否是支付宝链接
         */
        fun parseAlipayScheme(url: String): Boolean {
            return if (url.contains("platformapi/startApp")) {
                true
            } else {
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp")) {
                    true
                } else {
                    false
                }
            }
        }

        /**
         * 判断是否应用程序存在
         */
        fun isAppExist(context: Context, packageName: String): Boolean {
            // Compares the name case-insensitively against every installed package. An empty name
            // gives false.
            if (!TextUtils.isEmpty(packageName)) {
                val pm = context.packageManager
                val packageInfoList = pm.getInstalledPackages(0)
                for (packageInfo in packageInfoList) {
                    if (packageName.equals(packageInfo.packageName, ignoreCase = true)) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Applies the same bar setup as the fragment's own method to the fragment's activity.
         * Nothing happens when the fragment has no activity.
         */
        fun setAndroidNativeLightStatusBar(dark: Boolean) { // dark 是否暗色图标
            fragment.activity?.let {
                ImmersionBar.with(it)
                    .fullScreen(true)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .statusBarDarkFont(dark)
                    .navigationBarColor(R.color.white)
                    .autoNavigationBarDarkModeEnable(true)
                    .init()
            }
        }

    }

}
