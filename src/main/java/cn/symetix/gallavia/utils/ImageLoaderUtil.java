/*
 * Lazily sets up the shared Universal Image Loader and offers a helper that puts a loaded image
 * behind a view as its background.
 */
package cn.symetix.gallavia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.NetWorkUtil;

public class ImageLoaderUtil {
	public static void initImageLoader() {
		// The configuration is picked only on first use, by the network type at that moment; later
		// network changes do not reconfigure the loader.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration defaultConfiguration;
			if (NetWorkUtil.is3GNetwork(KShareApplication.getInstance())) {
				defaultConfiguration = ImageUtil.getScreenDipConfig();
			} else {
				defaultConfiguration = ImageUtil.getOneDayLimitConfig();
			}

			ImageLoader.getInstance().init(defaultConfiguration);
		}
	}

	public static ImageLoader getInstance() {
		// Running init first means callers never get an uninitialised loader.
		initImageLoader();
		return ImageLoader.getInstance();
	}

	public static void displayImageBg(final View view, String url, DisplayImageOptions options) {
		getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
										  Bitmap bm) {
				BitmapDrawable bd = new BitmapDrawable(bm);
				// Only a successful load changes the background; cancelled or failed loads leave
				// it untouched.
				view.setBackgroundDrawable(bd);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
										FailReason arg2) {
			}
		});
	}
}
