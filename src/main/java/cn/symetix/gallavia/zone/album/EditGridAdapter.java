package cn.symetix.gallavia.zone.album;

import android.support.v4.app.Fragment;

import com.garretra.kshare.requestobjs.UserAlbum;

import java.util.List;

/**
 * The album grid of the edit mode: the same grid over the same pictures as GridAdapter.
 */
public class EditGridAdapter extends GridAdapter {

    public EditGridAdapter(Fragment fragment, List<UserAlbum> albums) {
        super(fragment, albums);
    }
}
