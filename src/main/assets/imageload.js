// Injected when the page's title arrives: records in _snImageLoadEnd the time at which the last
// image of the page finished loading, which sn_webview.js sends with the page timings.
(function () {
    function done() {
        window._snImageLoadEnd = Date.now();
    }
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        if (images[i].complete) {
            done();
        } else {
            images[i].addEventListener('load', done);
        }
    }
})();
