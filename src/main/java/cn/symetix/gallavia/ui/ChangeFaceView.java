/*
 * Builds its whole view tree in init(): a tab strip and a ViewPager of face grids, covered by a
 * hidden frame that hosts the star list fragment. The data comes from a cached list on disk when
 * offline, or from a fresh request whose reply also replaces the cache. showFaces then turns each
 * category into one RecyclerView page. A pick passes through selectOnly, which flags one entry
 * across all categories, and FaceChange, which tells the host and starts a background unpack.
 * mLastFaceId is the shared state that decides whether a tap takes the face off and whether a
 * finished unpack may still report. Orientation and span count are read during init() and
 * showFaces, so set them before init().
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.symetix.gallavia.record.changeface.ChangeFaceAdapter;
import cn.symetix.gallavia.record.changeface.OnFaceItemClickListener;
import cn.symetix.gallavia.record.changeface.StarAssortmentFragment;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.ZipUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.NetworkUtils;

/**
 * The face picker of the old face engine, the twin of ChangeFaceDouYinView: a tab per face category
 * (getFacesHTTP, cached for offline use), each a grid of faces; a picked face is unpacked under
 * CommonUtil.getFaceDir() and its directory reported through ChangeFaceClick.onFaceChange. With the
 * star top on, the category at starfacepos opens the star list (StarAssortmentFragment) over the grid.
 */
public class ChangeFaceView extends LinearLayout implements IChangeFaceView {

    /** What the host does with a pick. */
    public interface ChangeFaceClick {
        /** The face picked, or null when the face is taken off. */
        void onItemClick(ChangeFaceList.Content.Result.Face.Zip zip);

        /** The directory of the unpacked face, or null when the face is taken off. */
        void onFaceChange(String path);
    }

    /**
     * The file key under which the last successful reply is stored; loadCache reads the same key.
     */
    private static final String FACE_CACHE_KEY = "chage_face_chace";

    private final Activity mActivity;
    private FragmentManager mFragmentManager;
    private ChangeFaceClick mChangeFaceClick;
    private int mSpanCount = 5;
    private int mOrientation = LinearLayout.HORIZONTAL;
    private boolean mUseStarTop = true;

    private TabLayout mFaceTabs;
    private ViewPager mFacePager;
    private FrameLayout mStarContent;
    private StarAssortmentFragment mStarFragment;
    private ChangeFaceList mChangeFaceList;
    private ChangeFaceList mStarList;
    private final List<RecyclerView> mFacePages = new ArrayList<>();
    /**
     * One list object is handed to every page's adapter, so a download recorded in
     * onFaceItemDownloadSuccess is shared by all pages.
     */
    private ArrayList<File> mDownloadedFaces = new ArrayList<>();
    /**
     * The id of the face currently chosen, or null when none is chosen.
     */
    private String mLastFaceId;

    public ChangeFaceView(Activity ctx) {
        super(ctx);
        mActivity = ctx;
    }

    @Override
    public void init() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        // Clearing the children lets init() be called again and rebuild from scratch.
        removeAllViews();
        setOrientation(VERTICAL);
        // setFaceViewOrientation must come before init: VERTICAL puts the tabs beside the grid.
        LinearLayout panel = new LinearLayout(getContext());
        // With the default HORIZONTAL, the panel is VERTICAL, so the tabs sit above the grid.
        panel.setOrientation(mOrientation == VERTICAL ? HORIZONTAL : VERTICAL);
        mFaceTabs = new TabLayout(getContext());
        mFaceTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        mFacePager = new ViewPager(getContext());
        mFacePager.setId(View.generateViewId());
        // The grid has a fixed height of 200dp, converted to pixels.
        int gridHeight = (int) UIUtil.getInstance().dpTopx(200);
        panel.addView(mFaceTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.addView(mFacePager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));

        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(panel);
        mStarContent = new FrameLayout(getContext());
        // The frame needs an id because showStarContent adds the fragment into it by id.
        mStarContent.setId(View.generateViewId());
        mStarContent.setVisibility(View.GONE);
        // It is added after the panel, so it draws over the grid when it is visible.
        frame.addView(mStarContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFaceTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the star tab reacts; the other tabs just switch the page.
                if (isStarTab(tab.getPosition())) {
                    showStarContent();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // hideStarContent leaves the star tab selected, so tapping it again must reopen
                // the list.
                onTabSelected(tab);
            }
        });
        initDataChangeFace();
    }

    private void initDataChangeFace() {
        // The result replaces mDownloadedFaces before any adapter is built from it.
        mDownloadedFaces = FileUtils.getFiles(new File(CommonUtil.getChangeFaceDir() + "star/"), mDownloadedFaces);
        // The cache is always read first: it is shown offline and on failure, and its tag goes
        // with the request.
        final ChangeFaceList cache = loadCache();
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showFaces(cache);
            return;
        }
        final ChangeFaceList list = new ChangeFaceList();
        list.setTag(cache.getTag());
        list.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);
                // A successful reply overwrites the stored cache before it is shown.
                SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), requestObj, FACE_CACHE_KEY);
                showFaces((ChangeFaceList) requestObj);
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                super.onRequestFailed(requestObj);
                if (mActivity.isFinishing())
                    return;
                Toaster.showLongAtCenter(mActivity, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
                // If nothing was ever cached, this shows the fresh ChangeFaceList from loadCache.
                showFaces(cache);
            }
        });
        list.getFacesHTTP();
    }

    private ChangeFaceList loadCache() {
        Object o = SharedPreferencesUtil.getObjectFromFile(getContext(), FACE_CACHE_KEY);
        // Anything stored under the key that is not a ChangeFaceList, including null, is ignored.
        return o instanceof ChangeFaceList ? (ChangeFaceList) o : new ChangeFaceList();
    }

    private boolean isStarTab(int position) {
        // For example, with withstarface 1 and starfacepos 2, only the tab at index 2 opens the
        // star list. Any other withstarface value, or the star top being off, disables it.
        return mUseStarTop && mChangeFaceList != null && mChangeFaceList.content.result.withstarface == 1
                && position == mChangeFaceList.content.result.starfacepos;
    }

    private void showFaces(ChangeFaceList list) {
        // A null pager means init() has not built the views.
        if (mActivity.isFinishing() || mFacePager == null)
            return;
        mChangeFaceList = list;
        final List<ChangeFaceList.Content.Result.Face> faces = list.content.result.faces;
        mFacePages.clear();
        for (ChangeFaceList.Content.Result.Face face : faces) {
            // Each tab starts with the "no face" entry (type 1), which takes the face off.
            if (face.zips.isEmpty() || face.zips.get(0).type != 1) {
                ChangeFaceList.Content.Result.Face.Zip none = new ChangeFaceList.Content.Result.Face.Zip();
                none.type = 1;
                // This inserts into the data model itself, which is why selectOnly also sees the
                // entry. The type check keeps a second showFaces of the same list from adding a
                // second one.
                face.zips.add(0, none);
            }
            RecyclerView page = new RecyclerView(mActivity);
            page.setLayoutManager(new GridLayoutManager(mActivity, mSpanCount));
            ChangeFaceAdapter adapter = new ChangeFaceAdapter(mActivity, false, CommonUtil.getChangeFaceDir());
            adapter.setOnFaceItemClickListener(new FaceItemClickListener());
            adapter.setmList(face.zips);
            adapter.setDownloadedFaces(mDownloadedFaces);
            page.setAdapter(adapter);
            mFacePages.add(page);
        }
        // Each page view is its own key, so isViewFromObject compares by identity.
        mFacePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mFacePages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages stay in mFacePages, so destroyItem only detaches them and a later
                // instantiateItem reattaches the same view.
                container.addView(mFacePages.get(position));
                return mFacePages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Pages were built in the order of faces, so the index picks the matching title.
                return faces.get(position).title;
            }
        });
        // This creates one tab per page, titled by getPageTitle.
        mFaceTabs.setupWithViewPager(mFacePager);
    }

    /** Opens the star list over the grid; it needs the fragment manager of the host. */
    private void showStarContent() {
        // Without a host fragment manager, the star tab does nothing.
        if (mFragmentManager == null)
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        mStarContent.setVisibility(View.VISIBLE);
        if (mStarFragment == null) {
            // The fragment and its request are created only on the first open; later opens just
            // show the existing fragment.
            mStarList = new ChangeFaceList();
            mStarFragment = StarAssortmentFragment.newInstance(mStarList.content.result.faces, false);
            transaction.add(mStarContent.getId(), mStarFragment);
            mStarList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    super.onRequestFinished(requestObj);
                    // The reply may arrive before the fragment has a view, and then it is not
                    // pushed.
                    if (mStarFragment != null && mStarFragment.getView() != null) {
                        mStarFragment.upDataChangeFaceList(mStarList.content.result.faces);
                    }
                }

                @Override
                public void onRequestFailed(RequestObj requestObj) {
                    super.onRequestFailed(requestObj);
                    Toaster.showLongAtCenter(mActivity, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
                }
            });
            mStarList.getStarsHTTP();
        } else {
            transaction.show(mStarFragment);
        }
        // The listener is set again on every open and replaces the previous one.
        mStarFragment.setOnStarAssortmentListener(new StarAssortmentFragment.OnStarAssortmentListener() {
            @Override
            public void onSelectStar(ChangeFaceList.Content.Result.Face.Zip zip) {
                // Picking a star closes the list, marks the star in every tab, and applies it as
                // if it had been tapped in a grid.
                hideStarContent();
                selectOnly(zip);
                FaceChange(zip);
            }

            @Override
            public void onFinish() {
                hideStarContent();
            }
        });
        // commitAllowingStateLoss avoids the exception a plain commit throws after the host's
        // state has been saved.
        transaction.commitAllowingStateLoss();
    }

    private void hideStarContent() {
        if (mFragmentManager == null)
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void hideFragments(FragmentTransaction transaction) {
        if (mStarFragment != null) {
            transaction.hide(mStarFragment);
        }
        if (mStarContent != null) {
            mStarContent.setVisibility(View.GONE);
        }
    }

    /** True while the star list covers the grid. */
    public boolean isVisibleStarContent() {
        // The frame can be visible while the fragment is hidden, so both are checked.
        return mStarContent != null && mStarContent.getVisibility() == View.VISIBLE
                && mStarFragment != null && !mStarFragment.isHidden();
    }

    @Override
    public void setFragmentManager(FragmentManager fm) {
        mFragmentManager = fm;
    }

    @Override
    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
    }

    @Override
    public void setFaceViewOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public void isUseStarTop(boolean isUseStarTop) {
        mUseStarTop = isUseStarTop;
    }

    @Override
    public void setFaceChangeClick(ChangeFaceClick click) {
        mChangeFaceClick = click;
    }

    @Override
    public void clean() {
        // A transaction cannot be committed on a destroyed manager, so the removal is skipped
        // then.
        if (mStarFragment != null && mFragmentManager != null && !mFragmentManager.isDestroyed()) {
            mFragmentManager.beginTransaction().remove(mStarFragment).commitAllowingStateLoss();
        }
        mStarFragment = null;
        mFacePages.clear();
        mChangeFaceList = null;
        mLastFaceId = null;
        // With no listener, nothing reaches the host afterwards, not even from an unpack task
        // still running.
        mChangeFaceClick = null;
    }

    /** Marks zip (or, for null, the "no face" entries) as the one chosen in every tab. */
    private void selectOnly(ChangeFaceList.Content.Result.Face.Zip zip) {
        if (mChangeFaceList == null)
            return;
        List<ChangeFaceList.Content.Result.Face> faces = mChangeFaceList.content.result.faces;
        for (int i = 0; i < faces.size(); i++) {
            for (ChangeFaceList.Content.Result.Face.Zip item : faces.get(i).zips) {
                // With zip null, only type 1 entries are marked. With a zip whose id is A, every
                // entry with id A is marked except the "no face" ones.
                item.isSelect = zip == null ? item.type == 1 : TextUtils.equals(item.id, zip.id) && item.type != 1;
            }
            if (i < mFacePages.size() && mFacePages.get(i).getAdapter() != null) {
                mFacePages.get(i).getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void takeFaceOff() {
        // Clearing the id first means any running unpack no longer matches in onPostExecute and
        // stays silent.
        mLastFaceId = null;
        selectOnly(null);
        if (mChangeFaceClick != null) {
            mChangeFaceClick.onItemClick(null);
            mChangeFaceClick.onFaceChange(null);
        }
    }

    /** Chooses face: tells the host, then unpacks its package unless it is the face in use. */
    public void FaceChange(ChangeFaceList.Content.Result.Face.Zip face) {
        // A missing or empty id, as on the inserted "no face" entry, counts as taking the face
        // off.
        if (face == null || TextUtils.isEmpty(face.id)) {
            takeFaceOff();
            return;
        }
        if (mChangeFaceClick != null) {
            // The host hears every pick, even a repeat of the current face; only a new id is
            // unpacked.
            mChangeFaceClick.onItemClick(face);
        }
        if (face.id.equals(mLastFaceId))
            return;
        // It is set before the task starts, so onPostExecute can tell whether this task is still
        // the latest pick.
        mLastFaceId = face.id;
        File zip = new File(CommonUtil.getChangeFaceDir() + "star/", face.id + ".zip");
        new ChangeFaceTask(zip.getPath(), face.id, face.md5).execute();
    }

    //--在后台解压选中的脸--
    private class ChangeFaceTask extends AsyncTask<Void, Void, Boolean> {
        private final String mFile;
        private final String mId;
        private final File mDst;
        private final String md5;

        ChangeFaceTask(String file, String id, String md5) {
            mFile = file;
            mId = id;
            // Each face unpacks into its own directory under getFaceDir(), named by its id.
            mDst = new File(CommonUtil.getFaceDir(), id);
            this.md5 = md5;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A package missing from star/ yields false, and the host then receives
            // onFaceChange(null).
            if (!new File(mFile).exists())
                return false;
            ZipUtils.Decompress(mFile, mDst.getPath(), false, md5);
            // true means only that the package existed and Decompress was run.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean unpacked) {
            // Only the latest pick reports, so a late task cannot replace a newer choice.
            if (!mId.equals(mLastFaceId) || mChangeFaceClick == null)
                return;
            mChangeFaceClick.onFaceChange(unpacked ? mDst.getPath() : null);
        }
    }

    private class FaceItemClickListener implements OnFaceItemClickListener {
        @Override
        public void onFaceItemCheckSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip) {
            // Tapping the face in use again takes it off.
            if (zip.id.equals(mLastFaceId)) {
                takeFaceOff();
                return;
            }
            // Any other face is marked in every tab and then applied.
            selectOnly(zip);
            FaceChange(zip);
        }

        @Override
        public void onFaceItemDownloadSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip) {
            // Every page shares this list, so each adapter sees the new file.
            mDownloadedFaces.add(dst);
        }

        @Override
        public void onFaceItemNull(ChangeFaceList.Content.Result.Face.Zip zip) {
            // Only the "no face" entry takes the face off; other entries are ignored here.
            if (zip != null && zip.type == 1) {
                takeFaceOff();
            }
        }

        @Override
        public void onFaceItemEspecial(ChangeFaceList.Content.Result.Face.Zip zip) {
        }
    }
}
