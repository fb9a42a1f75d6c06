/*
 * An image-loader listener that tells the user about failed loads with a toast; start, completion
 * and cancellation are ignored.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.KShareUtil;

public class ImageViewLoadingListener implements ImageLoadingListener {

    Activity context;
    ImageView img;

    public ImageViewLoadingListener(Activity context, ImageView img) {
        this.context = context;
        this.img = img;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        // Only IO_ERROR, OUT_OF_MEMORY and UNKNOWN show a message, each with its own string
        // resource; any other failure type passes silently. The text is read through the
        // application, and the toast is shown against the activity given to the constructor.
        switch (failReason.getType()) {
            case IO_ERROR:
                KShareUtil.showToast(context, KShareApplication.getInstance().getString(R.string.public_error_io));
                break;
            case OUT_OF_MEMORY:
                KShareUtil.showToast(context, KShareApplication.getInstance().getString(R.string.public_error_oom));
                break;
            case UNKNOWN:
                KShareUtil.showToast(context, KShareApplication.getInstance().getString(R.string.public_error_unkonw));
                break;
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
