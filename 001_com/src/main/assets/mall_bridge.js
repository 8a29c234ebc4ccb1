/*
 * The page side of the mall SDK's bridge; the protocol is described on X5WebView.
 * JsX5WebViewClient runs this file as one javascript: URL after each page load, which drops line breaks and may
 * decode percent signs: keep block comments only, end every statement with a semicolon, and write no percent
 * or hash sign.
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }

    var MESSAGE_URL = 'mallbridge://message/';
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    /* Data travels as strings: objects are sent as their JSON. */
    function toText(data) {
        if (data === undefined || data === null) {
            return null;
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    /* One hidden iframe per message, so that quick messages don't replace each other. */
    function sendToNative(message) {
        var iframe = document.createElement('iframe');
        iframe.style.display = 'none';
        iframe.src = MESSAGE_URL + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(iframe);
        setTimeout(function () {
            document.documentElement.removeChild(iframe);
        }, 100);
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var message = { handlerName: handlerName, data: toText(data) };
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendToNative(message);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    /* Native calls this through a javascript: URL with a call or an answer. */
    function _handleMessageFromNative(message) {
        if (typeof message === 'string') {
            message = JSON.parse(message);
        }
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                delete responseCallbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var handler = messageHandlers[message.handlerName];
        if (handler) {
            handler(message.data);
        } else {
            console.log('WebViewJavascriptBridge: no handler for ' + message.handlerName);
        }
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessageFromNative: _handleMessageFromNative
    };

    /* Pages that load before the bridge wait for this event. */
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
