// Page monitoring of the statistics SDK, injected after a page has loaded. It reads the
// navigation and resource timings, hooks ajax calls and script errors, and hands everything to
// the Java bridge snJsBridge under this page's key _snWebviewKey. _sn_perfpercent is the share
// of pages whose timings are sent, _sn_webviewLatency the load time from which a page is sent.
(function () {
    if (window._snWebviewInstalled || typeof snJsBridge === 'undefined') {
        return;
    }
    window._snWebviewInstalled = true;
    var key = _snWebviewKey;
    var sampled = Math.random() * 100 < (typeof _sn_perfpercent === 'undefined' ? 0 : _sn_perfpercent);
    var latency = typeof _sn_webviewLatency === 'undefined' ? 0 : _sn_webviewLatency;
    var saved = false;

    function log(text) {
        if (_snapmLogEnable) {
            snJsBridge.logDebug(text);
        }
    }

    function clean(value) {
        return value === undefined || value === null ? '' : String(value).replace(/\|/g, ' ');
    }

    function pushPage() {
        var t = performance.timing;
        var names = ['navigationStart', 'unloadEventStart', 'unloadEventEnd', 'redirectStart', 'redirectEnd',
            'fetchStart', 'domainLookupStart', 'domainLookupEnd', 'connectStart', 'connectEnd',
            'secureConnectionStart', 'requestStart', 'responseStart', 'responseEnd', 'domLoading',
            'domInteractive', 'domContentLoadedEventStart', 'domContentLoadedEventEnd', 'domComplete',
            'loadEventStart', 'loadEventEnd'];
        var fields = [];
        for (var i = 0; i < names.length; i++) {
            fields.push(clean(t[names[i]]));
        }
        fields.push(clean(window._snImageLoadEnd));
        snJsBridge.onPushPageData(key, location.href, fields.join('|'));

        var entries = performance.getEntriesByType ? performance.getEntriesByType('resource') : [];
        var records = [];
        for (var j = 0; j < entries.length; j++) {
            var e = entries[j];
            records.push([clean(e.name), clean(e.initiatorType), clean(e.startTime), clean(e.redirectStart),
                clean(e.redirectEnd), clean(e.fetchStart), clean(e.domainLookupStart), clean(e.domainLookupEnd),
                clean(e.connectStart), clean(e.connectEnd), clean(e.secureConnectionStart), clean(e.requestStart),
                clean(e.responseStart), clean(e.responseEnd), clean(e.duration), clean(e.transferSize),
                clean(e.nextHopProtocol)].join('|'));
        }
        if (records.length > 0) {
            snJsBridge.onPushResData(key, location.href, records.join('$^$'));
        }
    }

    function save() {
        if (!saved) {
            saved = true;
            snJsBridge.onSaveResult(key);
            log('sn_webview: saved ' + key);
        }
    }

    window.onerror = function (msg, file, line, column, error) {
        snJsBridge.onCollectJsError(key, clean(file), clean(msg), clean(line), clean(column), location.href,
            error && error.stack ? String(error.stack) : '');
    };

    var open = XMLHttpRequest.prototype.open;
    var send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.open = function (method, url) {
        this._snMethod = method;
        this._snUrl = url;
        return open.apply(this, arguments);
    };
    XMLHttpRequest.prototype.send = function () {
        var xhr = this;
        var start = Date.now();
        xhr.addEventListener('loadend', function () {
            var end = Date.now();
            var length = xhr.responseText ? xhr.responseText.length : 0;
            snJsBridge.onPushAjaxData(key, location.href, [clean(xhr._snUrl), clean(xhr._snMethod), start, end,
                end - start, xhr.status, length].join('|'), sampled);
        });
        return send.apply(this, arguments);
    };

    window.quitWebView = save;

    var t = performance.timing;
    if (sampled && t.loadEventEnd - t.navigationStart >= latency) {
        pushPage();
        save();
    }
})();
