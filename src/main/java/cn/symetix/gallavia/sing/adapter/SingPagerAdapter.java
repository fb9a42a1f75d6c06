/*
 * Supplies one fragment page per category of a SongCategoryList, picking the fragment type from
 * the category's fields. Titles come from the categories, and item ids from title hashes.
 * setPrimaryItem defers a check and tells the ItemViewListener when the primary fragment changes,
 * passing that fragment's view and position.
 */
package cn.symetix.gallavia.sing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.sing.customer.ItemViewListener;
import cn.symetix.gallavia.sing.customer.ItemViewListenerSetter;
import cn.symetix.gallavia.sing.fragment.HeJiFavoriteFragment;
import cn.symetix.gallavia.sing.fragment.HotSongCategoryFragment;
import cn.symetix.gallavia.sing.fragment.JxHJiFragment;
import cn.symetix.gallavia.sing.fragment.JxZuoPinFragment;
import cn.symetix.gallavia.sing.fragment.MyHjFragment;
import cn.symetix.gallavia.sing.fragment.RecentlyLookHeJiFragment;
import cn.symetix.gallavia.songlist.fragment.HeJiCategoryFragment;

import com.garretra.kshare.requestobjs.SongCategoryList;

public class SingPagerAdapter extends FragmentPagerAdapter implements ItemViewListenerSetter {

    private SongCategoryList mSongCategoryList;
    private Fragment mCurrentPrimaryItem;
    private ItemViewListener listener;

    public SingPagerAdapter(FragmentManager fm, SongCategoryList songCategoryList) {
        super(fm);
        this.mSongCategoryList = songCategoryList;
    }

    @Override
    public int getCount() {
        // A null list or null category list gives zero pages; the other methods index mCategory
        // without checks, relying on the pager asking only for positions below this count.
        return (mSongCategoryList == null || mSongCategoryList.mCategory == null)? 0 : mSongCategoryList.mCategory.size();
    }


    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its cached fragments by this id, so a fragment is matched to
        // its category title rather than its position.
        return mSongCategoryList.mCategory.get(position).title.hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        SongCategoryList.Category category = mSongCategoryList.mCategory.get(position);
        // Order matters: any category with sub_category becomes a HeJiCategoryFragment whatever
        // its type; otherwise type is compared with the enum names, and an unmatched or null type
        // falls through to JxHJiFragment.
        if(category.sub_category != null){
            return HeJiCategoryFragment.getInstance(category);
        }else if (SongCategoryList.Category.Mode.my_songlist.name().equals(category.type)){
            return new MyHjFragment();
        } else if (SongCategoryList.Category.Mode.last_songlist.name().equals(category.type)){
            return new RecentlyLookHeJiFragment();
        }else if (SongCategoryList.Category.Mode.favorite_songlist.name().equals(category.type)){
            return new HeJiFavoriteFragment();
        }else if (SongCategoryList.Category.Mode.selected_topic.name().equals(category.type)){
            return JxZuoPinFragment.getInstance(category.title);
        }else if (SongCategoryList.Category.Mode.banzou.name().equals(category.type)) {
            return HotSongCategoryFragment.newInstance(category, position);
        }else{
            return JxHJiFragment.getInstance(category.title);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mSongCategoryList.mCategory.get(position).title;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // Deferred onto the container's queue instead of running inside the pager's update; the
        // listener fires only when the primary fragment differs from the last one, as the pager
        // calls this repeatedly for the same page.
        container.post(new Runnable() {
            @Override
            public void run() {
                if(object == null){
                    return;
                }
                Fragment f = (Fragment)object;
                if(f != mCurrentPrimaryItem){
                    mCurrentPrimaryItem = f;
                    // getView is null if the fragment has not created its view yet; the value is
                    // passed on unchanged.
                    View view = mCurrentPrimaryItem.getView();
                    if(listener != null){
                        listener.onItemViewChanged(view, position);
                    }
                }
            }
        });
    }

    @Override
    public void setItemViewListener(ItemViewListener listener) {
        this.listener = listener;
    }
}
