/*
 * Shows one photo page in two stages. A plain ImageView first shows the small image if it is
 * already in the disk cache, while a PhotoView loads the full image. When the full image arrives,
 * the page hides the placeholder and the progress bar. newInstance puts both URLs into the
 * arguments and keeps the display options in a field, and onCreate reads the URLs back. hasLoader
 * is shared by the two load callbacks, so a late small image never covers the full one.
 */
package cn.symetix.gallavia.zone;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garretra.kshare.utils.ULog;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailFragment extends Fragment {

    public static final String TAG = "ImageDetailFragment";

    /**
     * onCreate reads this key into mImageNum, but newInstance never sets it, so mImageNum is 0
     * whenever arguments exist.
     */
    private static final String IMAGE_DATA_EXTRA = "resId";
    private static final String IMAGE_DATA_URL = "resUrl";
    private static final String SMALL_IMAGE_DATA_URL = "small_resUrl";
    private int mImageNum;
    private String mImageUrl;
    private String mSmallImageUrl;
    private PhotoView mPhotoView;
    private ImageView mImageView;
    private ProgressBar progressBar;
    protected boolean hasLoader;

    /**
     * Held only in this field and not in the arguments bundle.
     */
    private DisplayImageOptions options;

    public static ImageDetailFragment newInstance(String imageUrl, String smallImageUrl, DisplayImageOptions options) {
        final ImageDetailFragment f = new ImageDetailFragment();
        f.options = options;

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_URL, imageUrl);
        args.putString(SMALL_IMAGE_DATA_URL, smallImageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * Cancels pending display tasks for both views, clears their images and drops the references.
     * It dereferences both views, so onCreateView must have run first.
     */
    public void cancelWork() {
        ImageLoaderUtil.getInstance().cancelDisplayTask(mImageView);
        mImageView.setImageDrawable(null);
        mImageView = null;
        ImageLoaderUtil.getInstance().cancelDisplayTask(mPhotoView);
        mPhotoView.setImageDrawable(null);
        mPhotoView = null;
    }

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value falls back to -1 or null when no arguments were set.
        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_URL) : null;
        mSmallImageUrl = getArguments() != null ? getArguments().getString(SMALL_IMAGE_DATA_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.frag_image_item, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        mPhotoView = (PhotoView) v.findViewById(R.id.gestureImageView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images load only when the host is ImageDetailActivity.
        if (ImageDetailActivity.class.isInstance(getActivity())) {
            ULog.i(TAG, "act isInstance ,imageNum:" + mImageNum);

            File discCacheFile = null;
            try {
                // The small image is loaded only when its URL is non-empty and a cached file for
                // it exists. Any exception from the cache lookup is swallowed and skips the
                // placeholder.
                discCacheFile = ImageLoaderUtil.getInstance().getDiscCache().get(mSmallImageUrl);
                if (!TextUtils.isEmpty(mSmallImageUrl) && discCacheFile != null && discCacheFile.exists()) {
                    ImageLoaderUtil.getInstance().loadImage(mSmallImageUrl, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // hasLoader keeps the placeholder from replacing the view after the
                            // full image has arrived. The activity checks avoid touching a closing
                            // screen.
                            if (!hasLoader && loadedImage != null && getActivity() != null
                                    && !getActivity().isFinishing()) {
                                mImageView.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(mImageUrl)) {
                // The full image goes into mPhotoView with the pager's shared options.
                ImageLoaderUtil.getInstance().displayImage(mImageUrl, mPhotoView, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null && getActivity() != null && !getActivity().isFinishing()) {
                            // hasLoader is set first so that any later small-image callback is
                            // ignored, and then the placeholder view is cleared and hidden.
                            hasLoader = true;
                            progressBar.setVisibility(View.GONE);
                            mPhotoView.setVisibility(View.VISIBLE);
                            mImageView.setImageDrawable(null);
                            mImageView.setVisibility(View.GONE);

                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
        // When the host activity is a click listener, taps on the placeholder image are routed to
        // it.
        if (View.OnClickListener.class.isInstance(getActivity())) {
            ULog.i(TAG, "act isInstance - click");
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

}
