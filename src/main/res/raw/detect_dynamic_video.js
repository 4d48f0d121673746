// AM_JAVASCRIPT_VERSION: 1;
// Reports each video element of the page to injectedObject.findVideoObject.
(function () {
	injectedObject.showProgressBar();
	try {
		var videos = document.getElementsByTagName('video');
		for (var i = 0; i < videos.length; i++) {
			var video = videos[i];
			var src = video.currentSrc || video.src;
			var sources = video.getElementsByTagName('source');
			if (!src && sources.length > 0)
				src = sources[0].src;
			if (src)
				injectedObject.findVideoObject(JSON.stringify({
					src: src,
					page: location.href,
					title: document.title,
					image: video.poster || '',
					sid: String(i),
					source_type: typeof NAMESPACE != 'undefined' ? 'html' : 'video'
				}));
		}
	} finally {
		injectedObject.dismissProgressBar();
	}
})();
