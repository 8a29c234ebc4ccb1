/*
 * Builds a JavaScript-enabled view with its chrome client and the bridge client, and keeps a
 * name-to-handler map for calls coming from the page. Incoming messages come through
 * dispatchMessage as decoded JSON. Each one picks a handler by handlerName, falling back to
 * defaultHandler, and gets a CallBackFunction that wraps any answer with the call's callbackId.
 * Outgoing calls and answers both go through sendToPage, which escapes the JSON and loads it as a
 * javascript: URL on the main thread. Handlers belong to this view instance alone.
 */
package com.ixvolio.mallsdk.webview.view;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvolio.mallsdk.webview.base.X5WebChromeClient;
import com.ixvolio.mallsdk.webview.bridge.BridgeUtil;
import com.ixvolio.mallsdk.webview.client.JsX5WebViewClient;
import com.ixvolio.mallsdk.webview.inter.BridgeHandler;
import com.ixvolio.mallsdk.webview.inter.CallBackFunction;
import com.ixvolio.mallsdk.webview.utils.X5LogUtils;
import com.ixvolio.mallsdk.webview.utils.X5WebUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * X5 web view with a JavaScript bridge between the page and native handlers.
 * <p>
 * Protocol. A message is a JSON object; data and answers are strings (the page stringifies objects), and null
 * members are left out:
 * <ul>
 * <li>a call: {"handlerName": name, "data": data, "callbackId": id}, callbackId only when the caller wants an
 * answer;</li>
 * <li>an answer: {"responseId": the call's callbackId, "responseData": data}.</li>
 * </ul>
 * Page to native: the page's bridge (assets/mall_bridge.js, injected by JsX5WebViewClient in onPageFinished) loads
 * {@code mallbridge://message/} + encodeURIComponent(message JSON) in a hidden iframe; the client passes that URL to
 * {@link #dispatchMessage}. A call goes to the handler registered under its name, else to the default handler;
 * the handler's {@link CallBackFunction} sends the answer when the call has a callbackId.
 * <p>
 * Native to page: {@code loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + message JSON + ");")}.
 * The JSON is Gson's, with '%' and '#' (found only inside strings) written as JSON unicode escapes, so that the
 * javascript: URL holds neither.
 */
public class X5WebView extends WebView {

    /**
     * A single Gson shared by every view, used only to write outgoing messages.
     */
    private static final Gson GSON = new Gson();

    /**
     * Keyed by handler name. Registering a name again replaces its handler.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Null until setDefaultHandler is called. With no default, calls that match no name are only
     * logged.
     */
    private BridgeHandler defaultHandler;

    private final X5WebChromeClient x5WebChromeClient;

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initSettings reads X5WebUtils' cache folder here, at construction; a later initCache
        // does not reach views that already exist.
        initSettings();
        x5WebChromeClient = new X5WebChromeClient(this);
        setWebChromeClient(x5WebChromeClient);
        // Passing this view lets the client send mallbridge URLs back to dispatchMessage.
        setWebViewClient(new JsX5WebViewClient(this, context));
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        File cacheDir = X5WebUtils.INSTANCE.getCacheDir();
        // Without a cache folder, the app cache stays off and the default database path is kept.
        if (cacheDir != null) {
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(cacheDir.getPath());
            settings.setDatabasePath(cacheDir.getPath());
        }
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return x5WebChromeClient;
    }

    /** Takes the page's calls to names with no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored, so any earlier handler for the name stays in place.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null);
    }

    /** Calls the page's handler {@code handlerName}. */
    public void callHandler(String handlerName, String data) {
        // No callbackId is added, so the page is not asked to answer this call.
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        sendToPage(message);
    }

    /** Runs a bridge message URL ({@code mallbridge://message/...}) sent by the page; called by JsX5WebViewClient. */
    public void dispatchMessage(String url) {
        JsonObject message;
        try {
            String json = Uri.decode(url.substring(BridgeUtil.MESSAGE_URL.length()));
            message = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            X5LogUtils.i("bad bridge message " + url + ": " + e);
            return;
        }
        // Captured up front, so an answer goes to this call's id even when the handler answers
        // later or from another thread. Each onCallBack sends its own response.
        final String callbackId = text(message.get("callbackId"));
        CallBackFunction answer = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JsonObject response = new JsonObject();
                response.addProperty("responseId", callbackId);
                response.addProperty("responseData", data);
                sendToPage(response);
            }
        };
        // text() turns a numeric name into its text. A missing name skips the map and goes to the
        // default handler.
        String handlerName = text(message.get("handlerName"));
        BridgeHandler handler = handlerName == null ? null : messageHandlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            // data reaches the handler as a string: an object sent by the page arrives as its JSON
            // text, for example {"a":1}.
            handler.handler(text(message.get("data")), answer);
        } else {
            X5LogUtils.i("no handler for bridge message " + message);
        }
    }

    /** The page's history has a page to go back to. */
    public boolean pageCanGoBack() {
        return canGoBack();
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    private void sendToPage(JsonObject message) {
        String json = GSON.toJson(message).replace("%", "\\u0025").replace("#", "\\u0023");
        final String script = BridgeUtil.JS_HANDLE_MESSAGE + json + ");";
        // WebView calls belong on the main thread. Answers given on other threads are posted to
        // the view's queue, so they follow sends already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }

    /** A string member as sent; other JSON values as their JSON text; null when absent. */
    private static String text(JsonElement element) {
        // A JSON null counts the same as a missing member.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Examples: 12 gives "12", "x" gives x, and {"a":1} gives {"a":1}.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
