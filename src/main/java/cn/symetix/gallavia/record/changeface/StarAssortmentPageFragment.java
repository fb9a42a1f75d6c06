/*
 * Shows the zips of one category, mFaces[TAB], in a grid through SearchStarAdapter, and passes a
 * tapped Zip to the listener that the parent pager adapter sets. TAB and the list are set only by
 * newInstance and are not kept in the arguments.
 */
package cn.symetix.gallavia.record.changeface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face;
import com.garretra.kshare.requestobjs.ChangeFaceList.Content.Result.Face.Zip;

import java.util.ArrayList;
import java.util.List;

public class StarAssortmentPageFragment extends Fragment {

    private SearchStarAdapter mSearchStarAdapter;
    private GridView gv_star;
    private List<Face> mFaces = new ArrayList<>();
    /**
     * Index of the Face this page shows, within the list shared by all pages.
     */
    private int TAB;
    private View rootView;
    public OnStarAssortmentPageListener mOnStarAssortmentPageListener;

    public static StarAssortmentPageFragment newInstance(int TAB, List<Face> mFaces) {
        StarAssortmentPageFragment mFragment = new StarAssortmentPageFragment();
        mFragment.TAB = TAB;
        mFragment.mFaces = mFaces;
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_star_assortment_page, container, false);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        mSearchStarAdapter = new SearchStarAdapter(getActivity());
        gv_star = (GridView) rootView.findViewById(R.id.gv_star);
        gv_star.setAdapter(mSearchStarAdapter);
        gv_star.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnStarAssortmentPageListener != null) {
                    // The grid position indexes straight into the same zips list given to the
                    // adapter. With no listener set, taps do nothing.
                    mOnStarAssortmentPageListener.onItemClickStar(mFaces.get(TAB).zips.get(position));
                }
            }
        });
    }

    private void initData() {
        // An out-of-range TAB leaves the grid empty instead of throwing.
        if (TAB < mFaces.size()) {
            mSearchStarAdapter.refreshUI(mFaces.get(TAB).zips);
        }
    }

    public void setOnStarAssortmentPageListener(OnStarAssortmentPageListener mOnStarAssortmentPageListener) {
        this.mOnStarAssortmentPageListener = mOnStarAssortmentPageListener;
    }

    public interface OnStarAssortmentPageListener {
        void onItemClickStar(Zip zip);
    }
}
