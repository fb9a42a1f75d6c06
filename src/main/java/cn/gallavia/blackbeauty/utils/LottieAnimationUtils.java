package cn.gallavia.blackbeauty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lottie helpers.
 */
public class LottieAnimationUtils {

    /**
     * Loads a Lottie animation's images from the app's assets, under the given images folder; a missing
     * image gives null (Lottie then draws nothing for it).
     */
    public static class DefaultImageAssetDelegate implements ImageAssetDelegate {
        private final Context context;
        private final String folder;

        public DefaultImageAssetDelegate(Context context, String folder) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.folder = folder;
        }

        @Override
        public Bitmap fetchBitmap(LottieImageAsset asset) {
            String path = folder == null || folder.isEmpty() ? asset.getFileName()
                    : (folder.endsWith("/") ? folder : folder + "/") + asset.getFileName();
            try (InputStream in = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
