/*
 * Lists families as rows built entirely in code: each ClubRow shows a picture, the name and an
 * "ID: … · count" line, with a divider under it. getView reuses a recycled ClubRow when the list
 * hands one back, otherwise builds one with the divider on, then binds the club at that position.
 * ClubRow is package-visible, and the other family adapters build it with or without the divider.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Club;

/**
 * Family search results: one row per family (picture, name, id and member count) with a divider
 * line under each row.
 */
public class FarmilyRoomAdapterHasLine extends ArrayListAdapter<Club> {

    public FarmilyRoomAdapterHasLine(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The instanceof test is also false for a null convertView, so a fresh slot gets a new
        // row; a recycled row keeps the divider choice it was built with.
        ClubRow row = convertView instanceof ClubRow ? (ClubRow) convertView : new ClubRow(mContext, true);
        // mContext and mList come from ArrayListAdapter; position must lie inside mList.
        row.bind(mList.get(position));
        return row;
    }

    /** A family row built from plain views: picture, name, "ID · members", optional divider. */
    static class ClubRow extends LinearLayout {
        private final ImageView face;
        private final TextView name;
        private final TextView info;

        /**
         * Sizes are dp times the screen density: at density 2 the 12dp padding is 24px and the
         * 48dp picture 96px square.
         */
        ClubRow(Activity context, boolean line) {
            super(context);
            // Vertical, so the content row sits above the optional divider.
            setOrientation(VERTICAL);
            float d = context.getResources().getDisplayMetrics().density;
            LinearLayout content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * d);
            content.setPadding(pad, pad, pad, pad);
            face = new ImageView(context);
            face.setScaleType(ImageView.ScaleType.CENTER_CROP);
            content.addView(face, new LayoutParams((int) (48 * d), (int) (48 * d)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            // Only left padding, to set the texts apart from the picture.
            texts.setPadding(pad, 0, 0, 0);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            info = new TextView(context);
            info.setTextColor(Color.GRAY);
            texts.addView(name);
            texts.addView(info);
            content.addView(texts);
            addView(content);
            if (line) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFE0E0E0);
                // Math.max keeps the divider at least 1px: density 0.75 casts to 0 and becomes 1,
                // density 2.5 gives 2.
                addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) d)));
            }
        }

        /**
         * All three views are set on every bind, so a reused row shows nothing of its previous
         * club; Glide ties the load to face, so a newer load replaces one still running.
         */
        void bind(Club club) {
            name.setText(club.mName);
            // For id 123 and count 45 this reads "ID: 123 · 45".
            info.setText("ID: " + club.mId + " \u00b7 " + club.mCount);
            GlideApp.with(getContext()).load(club.img_path_m).into(face);
        }
    }
}
