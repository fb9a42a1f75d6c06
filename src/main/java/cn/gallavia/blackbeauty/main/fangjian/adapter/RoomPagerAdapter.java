/*
 * Supplies one paging fragment for each tab of a RoomListCategory. setDatas stores the category
 * and triggers a refresh. getItemPosition returns POSITION_NONE, so every existing page is
 * recreated on refresh. getItemId keys each fragment by its tab's hashCode, so
 * FragmentPagerAdapter does not reuse a cached fragment that belonged to a different tab at the
 * same position. getItem packs the tab, and whether more than one tab exists, into a Bundle for
 * PickRoomPageFragment.
 */
package cn.gallavia.blackbeauty.main.fangjian.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gallavia.blackbeauty.base.bean.RoomLisTab;
import cn.gallavia.blackbeauty.base.bean.RoomListCategory;
import cn.gallavia.blackbeauty.main.fangjian.fragment.PickRoomPageFragment;

import com.garretra.kshare.utils.ULog;

public class RoomPagerAdapter extends FragmentPagerAdapter{

    private RoomListCategory data;

    public RoomPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public RoomListCategory getDatas() {
        return data;
    }

    public void setDatas(RoomListCategory data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data or null tabs both count as zero pages.
        if(data!=null && data.getTabs()!=null) {
            return data.getTabs().size();
        }else{
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Assumes data and tabs are set; the pager only asks for positions below getCount, which
        // is 0 otherwise.
        int hashCode = data.getTabs().get(position).hashCode();
        ULog.out("RoomPagerAdapter.getItemId:pos="+position+",hashCode="+hashCode);
        return hashCode;
    }

    @Override
    public Fragment getItem(int position) {
        ULog.out("RoomPagerAdapter.getItem:pos="+position);
        RoomLisTab tab = data.getTabs().get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomListTab", tab);
        // With a single tab, getCount() is 1, so the page is told it has no tabs.
        bundle.putBoolean("hasTabs", getCount() >1);
        PickRoomPageFragment fragment = PickRoomPageFragment.Companion.getIntance(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(data!=null && data.getTabs()!=null) {

            // Titles past the end, e.g. position 3 with three tabs, return null.
            if( data.getTabs().size()<=position ){
                return null;
            }
            return data.getTabs().get(position).getName();
        }else{
            return null;
        }
    }
}
