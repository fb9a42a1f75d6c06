package cn.symetix.gallavia.zone.album;

import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.UserAlbum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the album screen's grid and pager share while it is open: whose albums they show, the
 * pictures, and the picture in view. AlbumActivity fills it and clears it when it opens.
 */
public class AlbumShareData {

    public interface OnPositionChange {
        void onChange(int position);
    }

    private static final AlbumShareData INSTANCE = new AlbumShareData();

    private Account currentAccount;
    private final List<UserAlbum> albums = new ArrayList<>();
    private int currentPosition;
    private OnPositionChange onPositionChange;

    private AlbumShareData() {
    }

    public static AlbumShareData getInstance() {
        return INSTANCE;
    }

    public void initAccount(Account account) {
        this.currentAccount = account;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setOnPositionChange(OnPositionChange listener) {
        this.onPositionChange = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void updatePosition(int position) {
        this.currentPosition = position;
        if (onPositionChange != null) {
            onPositionChange.onChange(position);
        }
    }

    public List<UserAlbum> getCurrentAlbumList() {
        return albums;
    }

    public int getAlbumSize() {
        return albums.size();
    }

    public void addAllToAlbum(Collection<UserAlbum> list) {
        if (list != null) {
            albums.addAll(list);
        }
    }

    public void addAllToAlbum(int index, Collection<UserAlbum> list) {
        if (list != null) {
            albums.addAll(index, list);
        }
    }

    public void cleanAlbumList() {
        albums.clear();
    }

    /** Forgets the account, the pictures, the position and the listener. */
    public void cleanData() {
        currentAccount = null;
        albums.clear();
        currentPosition = 0;
        onPositionChange = null;
    }
}
