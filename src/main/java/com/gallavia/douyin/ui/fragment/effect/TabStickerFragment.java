/*
 * Lists the sticker packs of one type as a vertical column of text items. The first entry chooses
 * none, and each folder under resource/StickerResource.bundle/stickers in the external files
 * folder "assets" becomes an item; that is where UnzipTask puts the "resource" assets. A click
 * passes the availability check for the type given to setType and then goes to selectSticker,
 * which tells the host.
 */
package com.gallavia.douyin.ui.fragment.effect;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavia.douyin.base.ICheckAvailableCallback;

import java.io.File;

/**
 * The sticker panel of one sticker type (setType, e.g. 256 for face stickers): lists the sticker
 * packs found in the effect resources (StickerResource.bundle/stickers) and a "none" entry.
 */
public class TabStickerFragment extends StickerFragment {
    private int mType;

    public TabStickerFragment setType(int type) {
        mType = type;
        return this;
    }

    /**
     * Returns this subclass so the call chains with setType.
     */
    public TabStickerFragment setCheckAvailableCallback(ICheckAvailableCallback callback) {
        mCheckAvailableCallback = callback;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xCC000000);
        // The null path makes this entry clear the current sticker.
        addItem(list, "无", null);
        File dir = new File(inflater.getContext().getExternalFilesDir("assets"),
                "resource/StickerResource.bundle/stickers");
        // listFiles gives null when the folder is missing, which leaves only the none entry. Packs
        // appear in listFiles order, unsorted.
        File[] packs = dir.listFiles();
        if (packs != null) {
            for (File pack : packs) {
                if (pack.isDirectory()) {
                    // Only folders become packs; each is labelled by its folder name and selected
                    // by its absolute path.
                    addItem(list, pack.getName(), pack.getAbsolutePath());
                }
            }
        }
        return list;
    }

    private void addItem(LinearLayout list, String name, String path) {
        TextView item = new TextView(list.getContext());
        item.setText(name);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * list.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(v -> {
            // The none entry is always allowed. A pack is dropped when the host's check for mType
            // refuses it.
            if (path != null && mCheckAvailableCallback != null
                    && !mCheckAvailableCallback.checkAvailable(mType)) {
                return;
            }
            selectSticker(path);
        });
        list.addView(item);
    }
}
