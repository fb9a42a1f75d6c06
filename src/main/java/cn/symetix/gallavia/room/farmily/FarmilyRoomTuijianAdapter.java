package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Club;

/**
 * The list under the recommended-family headers (the headers carry the recommended families);
 * its own rows, when given, are family rows like the search results.
 */
public class FarmilyRoomTuijianAdapter extends ArrayListAdapter<Club> {

    public FarmilyRoomTuijianAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FarmilyRoomAdapterHasLine.ClubRow row = convertView instanceof FarmilyRoomAdapterHasLine.ClubRow
                ? (FarmilyRoomAdapterHasLine.ClubRow) convertView : new FarmilyRoomAdapterHasLine.ClubRow(mContext, false);
        row.bind(mList.get(position));
        return row;
    }
}
