/*
 * Builds a full-size zoomable view for the URL stored in the arguments by newInstance, then starts
 * a Glide load into it. Both outcomes of that load lead to startParentTransition, which lets the
 * parent fragment's postponed enter transition run.
 */
package cn.symetix.gallavia.zone.album;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretra.kshare.GlideApp;

import cn.symetix.gallavia.R;
import uk.co.senab.photoview.PhotoView;

/**
 * One album picture of the pager, zoomable. Its view carries the grid tile's transition name, and
 * the pager's postponed enter transition starts once the picture is loaded (or failed).
 */
public class ImageFragment extends Fragment {
    private static final String KEY_IMAGE_URL = "image_url";

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle argument = new Bundle();
        argument.putString(KEY_IMAGE_URL, imageUrl);
        fragment.setArguments(argument);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PhotoView image = new PhotoView(inflater.getContext());
        image.setId(R.id.image);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The arguments may be absent, in which case the url is null and no transition name is
        // set.
        String url = getArguments() == null ? null : getArguments().getString(KEY_IMAGE_URL);
        // Transition names exist only from API 21 on. The name is the url's hash code as text, so
        // it pairs only with a tile that names itself the same way for the same url.
        if (url != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            image.setTransitionName(String.valueOf(url.hashCode()));
        }
        // Both listener methods return false, so Glide still puts the picture or its error result
        // into the view. Starting the transition on failure too keeps the parent from waiting
        // forever.
        GlideApp.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                startParentTransition();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                startParentTransition();
                return false;
            }
        }).into(image);
        return image;
    }

    /**
     * With no parent fragment nothing is started.
     */
    private void startParentTransition() {
        if (getParentFragment() != null) {
            getParentFragment().startPostponedEnterTransition();
        }
    }
}
