/*
 * Hosts a full-screen mall page inside a MallFragment and links that fragment to Android system
 * features. The companion's startActivity puts the URL, a transparency flag and optional extra
 * HTTP headers (as a JSON string) into the intent, and onCreate reads them back to build the
 * fragment. The activity registers itself with MallListenerCallbackSingleton, so requests to pick
 * an image or show the input view arrive here. The chosen image is returned to the fragment as
 * Base64, and text typed in EmojiEditTextManager is forwarded to it as well. Back presses,
 * activity results and the floating live room view are also routed through this class.
 */
package com.ixvolio.mallsdk.mall

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.ixvolio.mallsdk.R
import com.ixvolio.mallsdk.common.ui.BaseActivity
import com.ixvolio.mallsdk.common.utils.RealPathUtil
import com.ixvolio.mallsdk.common.utils.SystemUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ixvolio.mallsdk.live.floating.FloatingLiveRoomView
import com.ixvolio.mallsdk.mall.listener.MallActivityResultCallbackSingleton
import com.ixvolio.mallsdk.mall.listener.MallListenerCallback
import com.ixvolio.mallsdk.mall.listener.MallListenerCallbackSingleton
import com.ixvolio.mallsdk.mall.manager.EmojiEditTextManager

class MallActivity : BaseActivity(), MallListenerCallback {

    companion object {

        const val TAG = "MallActivity"

        const val EXTRA_URL = "url"

        const val EXTRA_BACKGROUND_TRANSPARENT = "background_transparent"

        const val EXTRA_ADDITIONAL_HTTP_HEADERS = "additional_http_headers"

        /**
         * Request code for the gallery chooser; onActivityResult matches on it to decide whether
         * to decode a picked image.
         */
        const val IMAGE_PICKER_REQUEST = 61110


        /**
         * Entry point for opening the mall page. Headers are serialized to JSON because the intent
         * carries them as a single string extra. They are left out entirely when null, so onCreate
         * sees a missing extra and treats it as "no headers".
         */
        fun startActivity(
            context: Context,
            url: String,
            backgroundTransparent: Boolean = false,
            additionalHttpHeaders: Map<String, String>? = null
        ) {
            val intent = Intent(context, MallActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_BACKGROUND_TRANSPARENT, backgroundTransparent)
            if (additionalHttpHeaders != null) {
                intent.putExtra(
                    EXTRA_ADDITIONAL_HTTP_HEADERS,
                    Gson().toJson(additionalHttpHeaders)
                )
            }

            context.startActivity(intent)
        }
    }

    private var mallFragment: MallFragment? = null

    private var additionalHttpHeaders: Map<String, String>? = null

    private var emojiEditTextManager: EmojiEditTextManager? = null

    private var contentViewGroup: View? = null

    /**
     * Read by onChooseImage: when true, the picker is limited to JPEG and PNG instead of any image
     * type.
     */
    var cropping: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_idolyx)

        // A missing URL becomes an empty string rather than null, so the fragment is always
        // created.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        val backgroundTransparent = intent.getBooleanExtra(EXTRA_BACKGROUND_TRANSPARENT, false)
        val headersJson = intent.getStringExtra(EXTRA_ADDITIONAL_HTTP_HEADERS) ?: ""
        if (headersJson.isNotEmpty()) {
            // Gson parses the JSON back into a generic map that is cast to String-to-String. For
            // example, {"token":"abc"} becomes a map with the single entry token to abc.
            additionalHttpHeaders = Gson().fromJson(
                headersJson, MutableMap::class.java
            ) as MutableMap<String, String>
        }
        // Headers are passed only when present; otherwise the named argument keeps the fragment's
        // default for the headers parameter.
        mallFragment = if (additionalHttpHeaders != null) {
            MallFragment.newInstance(url, backgroundTransparent, additionalHttpHeaders, true)
        } else {
            MallFragment.newInstance(url, backgroundTransparent, isFromMallActivity = true)
        }

        val fm: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(R.id.mall_frag_container, mallFragment!!)
        fragmentTransaction.commit()

        // Text sent from the emoji input panel is handed straight to the fragment.
        emojiEditTextManager = EmojiEditTextManager(this@MallActivity) {
            mallFragment?.onInputViewSend(it)
        }

        // After this call, onChooseImage and onShowInputView requests raised elsewhere reach this
        // activity.
        MallListenerCallbackSingleton.register(this)
    }

    override fun onResume() {
        super.onResume()
        // Attach and detach are paired across onResume and onStop, so the floating room view
        // follows whichever activity is currently visible.
        FloatingLiveRoomView.get().attach(this)
    }

    override fun onStop() {
        super.onStop()
        FloatingLiveRoomView.get().detach(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive settings are reapplied each time focus returns, for example after a dialog or
        // the picker closes.
        if (hasFocus) {
            initImmersionBar()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar
            .with(this@MallActivity)
            .fullScreen(true)
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .navigationBarColor(R.color.white)
            .autoNavigationBarDarkModeEnable(true)
            .init()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event == null) {
            return super.onKeyDown(keyCode, event)
        }

        // Only the first back event is offered to the fragment, not auto-repeats. A value returned
        // from the fragment becomes the result; null falls through to the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK
            && event.repeatCount == 0
        ) {
            if (mallFragment != null) {
                mallFragment?.onKeyDownChild(event)?.let {
                    return it
                }
            }

            return super.onKeyDown(keyCode, event)
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked image is resolved to a file path and sent to the fragment as Base64. Any
        // failure, including a null data intent hitting the not-null assertion, is caught and only
        // printed.
        if (requestCode == IMAGE_PICKER_REQUEST && resultCode == RESULT_OK) {
            try {
                var path = RealPathUtil.getRealPathFromURI(
                    baseContext,
                    data?.data!!
                )
                Log.d(TAG, "path: $path")

                var base64 = SystemUtils.getBase64StringFromFile(path)
                mallFragment?.onChooseImageSuccess(base64)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Every result, including the image picker's, is also forwarded to the fragment and to the
        // registered default callback, if one is set.
        mallFragment?.onMallActivityResult(
            requestCode, resultCode, data
        )
        MallActivityResultCallbackSingleton.default?.onMallActivityResult(
           this@MallActivity, requestCode, resultCode, data
        )
    }


    /**
     * On API 21 and above, content is laid out behind a fully transparent status bar. On 19 and
     * 20, only the translucent status flag is available.
     */
    private fun setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19表示4.4
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private fun setFitSystemWindow(fitSystemWindow: Boolean) {
        // The first child of the content frame is looked up once and cached for later calls.
        if (contentViewGroup == null) {
            val contentFrameLayout = findViewById<View>(android.R.id.content) as ViewGroup
            contentViewGroup = contentFrameLayout.getChildAt(0)
        }
        contentViewGroup!!.fitsSystemWindows = fitSystemWindow
    }

    override fun onChooseImage() {
        try {
            // The result returns through onActivityResult under IMAGE_PICKER_REQUEST. The chooser
            // is limited to openable, single-item content, and any failure starting it is only
            // printed.
            val galleryIntent = Intent(Intent.ACTION_GET_CONTENT);
            // filter to only show images
            galleryIntent.type = "image/*";
            if (cropping) {
                val mimeTypes = arrayOf("image/jpeg", "image/png")
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            galleryIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP;
            //For multiple image selection pass "true"
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)

            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE)
            val chooserIntent = Intent.createChooser(galleryIntent, "Pick an image")
            startActivityForResult(chooserIntent, IMAGE_PICKER_REQUEST)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onShowInputView() {
        emojiEditTextManager?.show()
    }
}
