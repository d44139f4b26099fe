// Below Android 4.2 no Java object is exposed to the page. This defines snJsBridge in the page
// instead: each call becomes a prompt() whose JSON message the chrome client hands to the bridge.
(function () {
    if (typeof snJsBridge !== 'undefined') {
        return;
    }
    function call(name, args) {
        args.tag = 'snJsBridge';
        args.mothedName = name;
        prompt(JSON.stringify(args));
    }
    window.snJsBridge = {
        onPushPageData: function (webviewKey, pageUrl, timingData) {
            call('onPushPageData', {webviewKey: webviewKey, pageUrl: pageUrl, timingData: timingData});
        },
        onPushResData: function (webviewKey, pageUrl, timingData) {
            call('onPushResData', {webviewKey: webviewKey, pageUrl: pageUrl, timingData: timingData});
        },
        onPushAjaxData: function (webviewKey, pageUrl, timingData, isSampling) {
            call('onPushAjaxData', {webviewKey: webviewKey, pageUrl: pageUrl, timingData: timingData, isSampling: isSampling});
        },
        onSaveResult: function (webviewKey) {
            call('onSaveResult', {webviewKey: webviewKey});
        },
        onCollectJsError: function (webviewKey, filename, msg, lineno, colno, href, stacks) {
            call('onCollectJsError', {webviewKey: webviewKey, filename: filename, msg: msg, lineno: lineno,
                colno: colno, href: href, stacks: stacks});
        },
        logDebug: function (debug) {
            call('logDebug', {debug: debug});
        }
    };
})();
