package cn.symetix.gallavia.zone.album;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.UserAlbum;

import java.util.List;

/**
 * One ImageFragment per album image. Only the state of off-screen pages is kept, not their
 * fragments.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    List<UserAlbum> albumList;

    public ImagePagerAdapter(Fragment fragment, List<UserAlbum> albumList) {
        // The child fragment manager ties the pages to the hosting fragment's lifecycle.
        super(fragment.getChildFragmentManager());
        this.albumList = albumList;
    }

    /**
     * Return fragment to represent an image.
     *
     * @param position the item position.
     * @return a new fragment representing an image, or null if there is no album list.
     */
    @Override
    public Fragment getItem(int position) {
        if (albumList != null) {
            return ImageFragment.newInstance(albumList.get(position).image);
        }else {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is not asked for any position.
        return albumList == null ? 0 : albumList.size();
    }
}
