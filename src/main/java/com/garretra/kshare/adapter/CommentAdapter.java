/*
 * Shows each comment as a single TextView reading nickname, a colon, then content.
 */
package com.garretra.kshare.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.WeiBo;

/** Rows of comments on a work: "nickname: text". */
public class CommentAdapter extends ArrayListAdapter<WeiBo> {

    public CommentAdapter(Activity c) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView, and otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        WeiBo comment = (WeiBo) getItem(position);
        // A null item gives an empty row.
        row.setText(comment == null ? "" : comment.nickname + ": " + comment.content);
        return row;
    }
}
