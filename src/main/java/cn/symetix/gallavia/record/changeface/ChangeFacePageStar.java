/*
 * Builds a four-column grid in code with an adapter for the old face engine (douyin false) over
 * the change-face directory. Every success callback and the none entry end in a single onChange,
 * while taps on unsupported faces are ignored. The page's state arrives only through fields set by
 * newInstance, and the listener must be set separately by the creator. Because both success
 * callbacks call change, a freshly downloaded face triggers onChange twice: once for the download
 * and once for the check.
 */
package cn.symetix.gallavia.record.changeface;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the recorder's face panel: the faces of faces[index] in a grid (ChangeFaceAdapter).
 * A chosen face, or the "no face" entry, goes to onChange; the star tab (withstarface == 1 at
 * starfacepos) calls showView when it is shown, so the recorder can open the star list over it.
 */
public class ChangeFacePageStar extends Fragment {

    public interface OnSwitchStarListener {
        void showView();

        void onChange(ChangeFaceList.Content.Result.Face.Zip zip);
    }

    private int mIndex;
    private List<ChangeFaceList.Content.Result.Face> mFaces = new ArrayList<>();
    private int mWithStarFace = -1;
    private int mStarFacePos;
    private OnSwitchStarListener mListener;

    public static ChangeFacePageStar newInstance(int index, List<ChangeFaceList.Content.Result.Face> faces,
                                                 int withstarface, int starfacepos) {
        ChangeFacePageStar page = new ChangeFacePageStar();
        page.mIndex = index;
        // Stores the caller's list as given; only faces[index] is read, when the view is built.
        page.mFaces = faces;
        page.mWithStarFace = withstarface;
        page.mStarFacePos = starfacepos;
        return page;
    }

    public void setOnSwitchStarListener(OnSwitchStarListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(getActivity());
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        ChangeFaceAdapter adapter = new ChangeFaceAdapter(getActivity(), false, CommonUtil.getChangeFaceDir());
        adapter.setOnFaceItemClickListener(new OnFaceItemClickListener() {
            @Override
            public void onFaceItemCheckSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip) {
                change(zip);
            }

            @Override
            public void onFaceItemDownloadSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip) {
                change(zip);
            }

            @Override
            public void onFaceItemNull(ChangeFaceList.Content.Result.Face.Zip zip) {
                change(zip);
            }

            @Override
            public void onFaceItemEspecial(ChangeFaceList.Content.Result.Face.Zip zip) {
            }
        });
        // An index beyond the list leaves the grid empty rather than failing.
        if (mIndex < mFaces.size())
            adapter.setmList(mFaces.get(mIndex).zips);
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires every time this tab becomes visible, and only when the star face is enabled (1)
        // and this page is at its position.
        if (isVisibleToUser && mListener != null && mWithStarFace == 1 && mIndex == mStarFacePos)
            mListener.showView();
    }

    private void change(ChangeFaceList.Content.Result.Face.Zip zip) {
        // With no listener set, a chosen face is dropped silently.
        if (mListener != null)
            mListener.onChange(zip);
    }
}
