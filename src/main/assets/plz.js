// 收集带 bslImgClick 的图片, 点击时交给 App 查看大图
(function () {
    var bridge = window.local_telvolio_obj;
    if (!bridge) {
        return;
    }
    var objs = document.getElementsByTagName('img');
    for (var i = 0; i < objs.length; i++) {
        var className = objs[i].getAttribute('class');
        if (className != null && className.indexOf('bslImgClick') >= 0) {
            bridge.readImageUrl(objs[i].src);
            objs[i].onclick = function () {
                window.local_telvolio_obj.openImage(this.src);
            };
        }
    }
})();
