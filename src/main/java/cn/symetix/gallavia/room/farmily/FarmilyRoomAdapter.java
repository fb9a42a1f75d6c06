package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Club;

/**
 * The user's families: one row per family (picture, name, id and member count), with a divider
 * line under each row when hasLine is set.
 */
public class FarmilyRoomAdapter extends ArrayListAdapter<Club> {

    private final boolean hasLine;

    public FarmilyRoomAdapter(Activity context, boolean hasLine) {
        super(context);
        this.hasLine = hasLine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FarmilyRoomAdapterHasLine.ClubRow row = convertView instanceof FarmilyRoomAdapterHasLine.ClubRow
                ? (FarmilyRoomAdapterHasLine.ClubRow) convertView : new FarmilyRoomAdapterHasLine.ClubRow(mContext, hasLine);
        row.bind(mList.get(position));
        return row;
    }
}
