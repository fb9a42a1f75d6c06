package com.gallavia.douyin.ui.fragment.effect;

import android.support.v4.app.Fragment;

import com.gallavia.douyin.base.ICheckAvailableCallback;

/**
 * A sticker panel: the chosen sticker's path goes to the host through IStickerCallback (null:
 * none). onClose clears the choice.
 */
public class StickerFragment extends Fragment {

    public interface IStickerCallback {
        void onStickerChanged(String path);
    }

    protected IStickerCallback mCallback;
    protected ICheckAvailableCallback mCheckAvailableCallback;
    protected String mSelected;

    public StickerFragment setCallback(IStickerCallback callback) {
        mCallback = callback;
        return this;
    }

    /** Picks a sticker (its resource path), or none with null. */
    public void selectSticker(String path) {
        mSelected = path;
        if (mCallback != null) {
            mCallback.onStickerChanged(path);
        }
    }

    public void onClose() {
        mSelected = null;
        if (mCallback != null) {
            mCallback.onStickerChanged(null);
        }
    }
}
