package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.message.model.Talk;

import com.garretra.kshare.adapter.ArrayListAdapter;

/**
 * The talks as rows of a plain list: each row shows the talk's name over its last message.
 */
public class TalkListAdapter extends ArrayListAdapter<Talk> {

    public TalkListAdapter(Activity c, boolean isMyFriendPage) {
        super(c);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Talk talk = (Talk) getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(talk.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(talk.getSummary());
        return convertView;
    }
}
