/*
 * Shows face packages as tabbed pages of selectable grids, lets the user pick one face, keep it in
 * a persisted collected list, and reports the unpacked face folder through a ChangeFaceClick
 * callback. The setters must run before init, which inflates the layout for the chosen
 * orientation, wires the reset and collect buttons, and calls initDataChangeFace. That method
 * loads the saved collected list and face list, fetches a fresh list when the network is up
 * (falling back to the saved copy), and hands the result to disposeDataChangeFace, which builds
 * one RecyclerView per category with a collected page prepended. Grid taps reach
 * FaceItemClickListener, which syncs isSelect flags on every page and calls FaceChange; FaceChange
 * runs ChangeFaceTask to decode and unzip the file in the background. mLastFaceId and mLastFace
 * hold the current selection, and faceRecyclerViewList index i always matches faces index i.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.record.changeface.ChangeFaceAdapter;
import cn.symetix.gallavia.record.changeface.ChangeFaceCacheSelect;
import cn.symetix.gallavia.record.changeface.OnFaceItemClickListener;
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
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.NetworkUtils;

/**
 * Implements IChangeFaceView; several of its methods are empty here, and the state below only
 * fills once init has run with a live Activity.
 */
public class ChangeFaceDouYinView extends LinearLayout implements IChangeFaceView {

    private Activity mActivity;
    private ChangeFaceList changeFaceList;
    /**
     * Last list saved to file; used as-is when offline or when the request fails, and its tag is
     * sent with the next request.
     */
    private ChangeFaceList changeFaceListCache;
    private ViewPager change_face_pager;
    private TabLayout faceTabs;
    private FragmentManager fragmentManager;
    /**
     * Bitmask compared with each zip's screen_type in disposeDataChangeFace; set it before init,
     * because the filter runs only once, when the data arrives.
     */
    private int face_screen_type = -1;

    /**
     * One grid per pager page, appended in page order, so a page index doubles as an index into
     * changeFaceList faces.
     */
    protected List<RecyclerView> faceRecyclerViewList;
    protected View mView = null;

    private ChangeFaceView.ChangeFaceClick mChangeFaceClick = null;

    private TextView collectTextView;

    private int mOrientation = LinearLayout.HORIZONTAL;
    private int mSpanCount = 5;

    private boolean hasCollectFaceItem = false; // 收藏faceitem是否已加在列表首位

    private ChangeFaceCacheSelect mChangeFaceCacheCollect; //收藏的换脸列表,需要做缓存

    private String mLastFaceId = null;// 换脸faceid

    private ChangeFaceList.Content.Result.Face.Zip mLastFace = null; // 换脸face

    /**
     * Files already found on disk; the same list object is handed to every adapter and grows when
     * a download succeeds.
     */
    private ArrayList<File> downloadedFaces;

    /**
     * Only stores the Activity; nothing is inflated until init is called.
     */
    public ChangeFaceDouYinView(Activity ctx) {
        super(ctx);
        this.mActivity = ctx;
    }

    public void setFaceScreenType(int type) {
        this.face_screen_type = type;
    }

    @Override
    public void isUseStarTop(boolean useStar) {

    }

    @Override
    public void init() {
        // With the Activity gone, init stops early and leaves every view field null.
        if (mActivity == null || mActivity.isFinishing())
            return;
        // Inflating with this as the root attaches the layout to this view, and the call returns
        // this view, so mView is the container itself.
        if (mOrientation == LinearLayout.VERTICAL) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_change_face_douyin_vertical, this);
        } else {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_change_face_douyin, this);
        }

        faceTabs = (TabLayout) mView.findViewById(R.id.face_tabs);
        change_face_pager = (ViewPager) mView.findViewById(R.id.change_face_pager);

        // Reset clears the selection: the callback gets null for both the item and the face path,
        // and the collect button goes back to its off state.
        mView.findViewById(R.id.reset_btn).setOnClickListener((View v) -> {

                if(mChangeFaceClick!=null){
                    mChangeFaceClick.onItemClick(null);
                    mChangeFaceClick.onFaceChange(null);
                }
                mLastFaceId = null;
                updateCollectBtn(collectTextView,false);

                // Until data has loaded, changeFaceList or the grid list may be null; the catch
                // makes reset a no-op in that case.
                try{
                    for (int i = 0; i < changeFaceList.content.result.faces.size(); i++) {
                        List<ChangeFaceList.Content.Result.Face.Zip> faceZips = changeFaceList.content.result.faces.get(i).zips;
                        for (ChangeFaceList.Content.Result.Face.Zip zip:faceZips){
                            // Entries with an empty id, such as the reset entry prepended to each
                            // page, become selected and every other entry is cleared.
                            zip.isSelect = TextUtils.isEmpty(zip.id);
                        }
                        RecyclerView recyclerView = faceRecyclerViewList.get(i);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){}

            }
        );

        collectTextView = (TextView) mView.findViewById(R.id.tv_collect);

        // Toggles membership of the current face; does nothing until a face with an id has been
        // chosen.
        mView.findViewById(R.id.btn_collect).setOnClickListener((View v) -> {
            if (mLastFaceId == null)
                return;
            if (isInCollected(mLastFaceId)) {
                unCollectFace(mLastFace);
                updateCollectBtn(collectTextView,false);
            } else {
                collectFace(mLastFace);
                updateCollectBtn(collectTextView,true);
            }
        });

        updateCollectBtn(collectTextView,false);

        // Keeps one page on each side of the current one attached.
        change_face_pager.setOffscreenPageLimit(1);
        initDataChangeFace();
    }

    /**
     * Matches by non-empty id across every page, including the collected page once it exists;
     * returns false before any list has loaded.
     */
    public boolean hasZip(ChangeFaceList.Content.Result.Face.Zip zipId){
        if(changeFaceList==null || zipId==null )return false;
        for (int i = 0; i < changeFaceList.content.result.faces.size(); i++) {
            ChangeFaceList.Content.Result.Face face = changeFaceList.content.result.faces.get(i);

            for (int j = 0; j < face.zips.size(); j++) {

                ChangeFaceList.Content.Result.Face.Zip zip = face.zips.get(j);

                if(!TextUtils.isEmpty(zip.id) && TextUtils.equals(zip.id,zipId.id)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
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
    public void setFaceChangeClick(ChangeFaceView.ChangeFaceClick changeFaceClick) {
        mChangeFaceClick = changeFaceClick;
    }

    @Override
    public void hideFragments(FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void clean() {

    }

    protected void initDataChangeFace() {
        if (getContext() == null)
            return;
        if (faceRecyclerViewList == null) {
            faceRecyclerViewList = new ArrayList<>();
        }

        // Must run before faces are unpacked into this folder so gallery scanners skip it.
        checkNoMediaFile();

        // Collected faces persist across sessions; a missing file gives an empty list.
        mChangeFaceCacheCollect = (ChangeFaceCacheSelect) SharedPreferencesUtil.getObjectFromFile(getContext(), getFaceCollectedListDouYinKey());
        if (mChangeFaceCacheCollect == null) {
            mChangeFaceCacheCollect = new ChangeFaceCacheSelect();
        }


        changeFaceListCache = (ChangeFaceList) SharedPreferencesUtil.getObjectFromFile(getContext(), getFaceCacheKey());
        if (changeFaceListCache == null) {
            changeFaceListCache = new ChangeFaceList();
        }

        if(downloadedFaces==null){
            downloadedFaces = new ArrayList<>();
        }
        // Scans the star folder, where downloaded zips are stored, so adapters can tell which
        // faces are already on disk.
        downloadedFaces = FileUtils.getFiles(new File(CommonUtil.getChangeFaceDouYinDir() + "star/"), downloadedFaces);

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            changeFaceList = new ChangeFaceList();
            changeFaceList.setTag(changeFaceListCache.getTag());
            changeFaceList.getDouYinFacesHTTP();
            changeFaceList.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    super.onRequestFinished(requestObj);
                    // The response replaces the working list and is saved at once as the next
                    // offline cache.
                    changeFaceList = (ChangeFaceList) requestObj;

                    SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), changeFaceList, getFaceCacheKey());

                    // The in-memory collected list gains a leading reset entry in
                    // disposeDataChangeFace, so the saved copy drops a first entry whose id is
                    // empty; only the copy is trimmed, never the live list.
                    ChangeFaceCacheSelect mCache = new ChangeFaceCacheSelect();

                    mCache.mList_select_zips.addAll(mChangeFaceCacheCollect.mList_select_zips);
                    if (mCache.mList_select_zips.size() > 0 && TextUtils.isEmpty(mCache.mList_select_zips.get(0).id)) {
                        mCache.mList_select_zips.remove(0);
                    }

                    SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mCache, getFaceCollectedListDouYinKey());

                    disposeDataChangeFace(changeFaceList.content.result);

                }

                @Override
                public void onRequestFailed(RequestObj requestObj) {
                    super.onRequestFailed(requestObj);

                    if (mActivity == null || mActivity.isFinishing())
                        return;

                    // On failure the user sees the error, and the cached list is shown instead.
                    Toaster.showLongAtCenter(mActivity, ContextError.getErrorString(requestObj.getErrno(), requestObj.getErrObj()));
                    changeFaceList = changeFaceListCache;

                    disposeDataChangeFace(changeFaceList.content.result);
                }
            });
        } else {
            // Offline, the cached list is used directly; it is an empty ChangeFaceList when
            // nothing was saved.
            changeFaceList = changeFaceListCache;

            disposeDataChangeFace(changeFaceList.content.result);

        }

    }

    /**
     * Puts a .nomedia marker in the face folder so media scanners ignore its images; creation
     * errors are ignored.
     */
    private void checkNoMediaFile(){
        File file = new File(CommonUtil.getChangeFaceDouYinDir(), "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置Faces
     *
     * @param result
     */
    protected void disposeDataChangeFace(ChangeFaceList.Content.Result result) {

        if (mActivity == null || mActivity.isFinishing())
            return;

        if (result == null)
            return;

        // size counts server categories and later becomes the page and tab count.
        int size = result.faces.size();
        // Clears stale selection flags on collected entries left over from a previous session or
        // call.
        for (int i = 0; i < mChangeFaceCacheCollect.mList_select_zips.size(); i++) {
            mChangeFaceCacheCollect.mList_select_zips.get(i).isSelect = false;
        }
        hasCollectFaceItem = false;

        //faces列表不为空时，在列表首位加入收藏faceitem
        if (size != 0 ) {
            // The collected page is added only when the server sent at least one category, and its
            // zips is the same list object as mChangeFaceCacheCollect, so collect and uncollect
            // edits show up on this page directly.
            ChangeFaceList.Content.Result.Face f = new ChangeFaceList.Content.Result.Face();
            f.title = "收藏";
            f.icon = "http://mediacdn.example/Uploads/starimg/recent.png";
            f.icon_c = "http://mediacdn.example/Uploads/starimg/recent_c.png";
            f.zips = mChangeFaceCacheCollect.mList_select_zips;
            result.faces.add(0, f);
            // Every category shifts right by one, so starfacepos is moved to keep pointing at the
            // same category; for example, with 3 server categories size becomes 4 and pages run 0
            // to 3.
            result.starfacepos++;
            size++;
            hasCollectFaceItem = true;
        }

        for (int i = 0; i < result.faces.size(); i++) {
            List<ChangeFaceList.Content.Result.Face.Zip> zip = result.faces.get(i).zips;
            Iterator<ChangeFaceList.Content.Result.Face.Zip> iterator = zip.iterator();
            while (iterator.hasNext()) {
                ChangeFaceList.Content.Result.Face.Zip next = iterator.next();
                // A zip is kept only if it shares a bit with face_screen_type. With the default of
                // -1 every non-zero screen_type passes, and a screen_type of 0 is always dropped.
                // This filter edits the lists in place, so the shared collected list is skipped.
                if ((next.screen_type & face_screen_type) == 0 && !(i == 0 && hasCollectFaceItem)) {
                    iterator.remove();
                }
            }
        }

        // Each page, collected page included, gets a type 1 entry at position 0; taps on it clear
        // the selection. In the shared collected list this entry sits at index 0, which is why
        // collectFace inserts at index 1.
        for (int i = 0; i < result.faces.size(); i++) {
            ChangeFaceList.Content.Result.Face.Zip zip = new ChangeFaceList.Content.Result.Face.Zip();
            zip.type = 1;
            result.faces.get(i).zips.add(0, zip);

            RecyclerView recyclerView = new RecyclerView(mActivity);
            ChangeFaceAdapter faceAdapter = new ChangeFaceAdapter(mActivity, true, CommonUtil.getChangeFaceDouYinDir());
            faceAdapter.setOnFaceItemClickListener(new FaceItemClickListener());

            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, mSpanCount));

            // The collected page goes through refreshUI, the same call used when that page is
            // reselected; other pages use setmList.
            if (i == 0 && hasCollectFaceItem) {
                faceAdapter.refreshUI(result.faces.get(i).zips);
            } else {
                faceAdapter.setmList(result.faces.get(i).zips);
            }
            recyclerView.setAdapter(faceAdapter);

            faceAdapter.setDownloadedFaces(downloadedFaces);

            // Adding in loop order keeps grid i aligned with faces index i.
            faceRecyclerViewList.add(recyclerView);
        }

        change_face_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Returning to the collected page reloads its grid so faces collected or removed
                // on other pages show up.
                if (i == 0 && hasCollectFaceItem) {
                    RecyclerView recyclerView = faceRecyclerViewList.get(i);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof ChangeFaceAdapter) {
                        ((ChangeFaceAdapter) adapter).refreshUI(result.faces.get(0).zips);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The pager count is fixed at build time from size.
        final int finalSize = size;
        change_face_pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return finalSize;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages reuse the grids built above instead of creating views, and destroyItem
                // detaches them so they can be added again later.
                RecyclerView recyclerView = faceRecyclerViewList.get(position);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }
        });

        if (faceTabs != null) {
            // Creates one tab per page from the adapter; the custom views below are then attached
            // to those tabs by index.
            faceTabs.setupWithViewPager(change_face_pager);
        }

        for (int i = 0; i < size; i++) {
            String title = result.faces.get(i).title;
            View viewLayout = LayoutInflater.from(mActivity).inflate(R.layout.face_douyin_item_tab, null);
            TextView tx_title = (TextView) viewLayout.findViewById(R.id.tv_title);
            tx_title.setText(title);

            // Tab width is the measured title width plus 4dp, height is 40dp; for example, a 60px
            // title at a 2x density gives 68px by 80px.
            int fontWidth = (int)(tx_title.getPaint().measureText(title) + UIUtil.getInstance().dpTopx(4));
            int height = (int) UIUtil.getInstance().dpTopx(40);
            viewLayout.setLayoutParams(new LinearLayout.LayoutParams(fontWidth,height));

            ImageView iv_bottom = (ImageView) viewLayout.findViewById(R.id.iv_bottom);
            tx_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The red underline appears only on the selected tab.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, null);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(R.drawable.bb_shape_red_mini_radius));
            ViewCompat.setBackground(iv_bottom,stateListDrawable);

            if (faceTabs != null) {
                faceTabs.getTabAt(i).setCustomView(viewLayout);
            }
        }


        // Ends on page 1, the first server category when the collected page was prepended.
        change_face_pager.setCurrentItem(0);
        change_face_pager.setCurrentItem(1);


    }

    /**
     * Ignored when the tabs are missing or the index has no tab.
     */
    public void setCurPage(int index) {
        if(faceTabs==null || faceTabs.getTabAt(index)==null)return;
        faceTabs.getTabAt(index).select();
    }

    private void updateCollectBtn(TextView tv, boolean collected) {
        if (tv == null)
            return;

        if (collected) {
            tv.setSelected(true);
            tv.setText(R.string.has_favorite);
        } else {
            tv.setSelected(false);
            tv.setText(R.string.favorite);
        }
    }

    //--判断id是否在收藏列表中--
    private boolean isInCollected(String id) {
        if (TextUtils.isEmpty(id))
            return false;
        if (mChangeFaceCacheCollect != null) {
            for (int i = 0; i < mChangeFaceCacheCollect.mList_select_zips.size(); i++) {
                if (mChangeFaceCacheCollect.mList_select_zips.get(i).id.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes any entry with the same id and trims entries at index 54 or beyond, then inserts the
     * face at index 1, behind the reset entry. For example, a 60-entry list is cut to indices 0 to
     * 53 and then grows to 55 with the new face, so add(1) needs at least one entry already in the
     * list.
     */
    private void collectFace(ChangeFaceList.Content.Result.Face.Zip zips) {
        if (zips == null)
            return;
        if (mChangeFaceCacheCollect == null) {
            mChangeFaceCacheCollect = (ChangeFaceCacheSelect) SharedPreferencesUtil.getObjectFromFile(mActivity, getFaceCollectedListDouYinKey());
        }
        if (mChangeFaceCacheCollect != null) {
            for (int i = 0; i < mChangeFaceCacheCollect.mList_select_zips.size(); i++) {
                if (mChangeFaceCacheCollect.mList_select_zips.get(i).id.equals(zips.id)) { //防止添加重复的face
                    mChangeFaceCacheCollect.mList_select_zips.remove(i);
                    i--;
                }
                if (i >= 54) { //超出数量时把后面老的脸删掉
                    mChangeFaceCacheCollect.mList_select_zips.remove(i);
                    i--;
                }
            }
            mChangeFaceCacheCollect.mList_select_zips.add(1, zips);

            // Saves a copy without the leading empty-id reset entry, matching the format written
            // after a fresh download.
            ChangeFaceCacheSelect mCache = new ChangeFaceCacheSelect();

            mCache.mList_select_zips.addAll(mChangeFaceCacheCollect.mList_select_zips);
            if (mCache.mList_select_zips.size() > 0 && TextUtils.isEmpty(mCache.mList_select_zips.get(0).id)) {
                mCache.mList_select_zips.remove(0);
            }

            SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mCache, getFaceCollectedListDouYinKey());
        }
    }


    /**
     * Drops every entry with this id, then saves it the same way collectFace does.
     */
    private void unCollectFace(ChangeFaceList.Content.Result.Face.Zip zips) {
        if (zips == null)
            return;
        if (mChangeFaceCacheCollect == null) {
            mChangeFaceCacheCollect = (ChangeFaceCacheSelect) SharedPreferencesUtil.getObjectFromFile(mActivity, getFaceCollectedListDouYinKey());
        }
        if (mChangeFaceCacheCollect != null) {
            for (int i = 0; i < mChangeFaceCacheCollect.mList_select_zips.size(); i++) {
                if (mChangeFaceCacheCollect.mList_select_zips.get(i).id.equals(zips.id)) {
                    mChangeFaceCacheCollect.mList_select_zips.remove(i);
                    i--;
                }
            }
            ChangeFaceCacheSelect mCache = new ChangeFaceCacheSelect();

            mCache.mList_select_zips.addAll(mChangeFaceCacheCollect.mList_select_zips);
            if (mCache.mList_select_zips.size() > 0 && TextUtils.isEmpty(mCache.mList_select_zips.get(0).id)) {
                mCache.mList_select_zips.remove(0);
            }

            SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), mCache, getFaceCollectedListDouYinKey());
        }
    }

    /**
     * File keys for SharedPreferencesUtil; the face list and the collected list are stored
     * separately.
     */
    private String getFaceCacheKey() {
        return "change_face_cache" + "_v2";
    }

    private String getFaceCollectedListDouYinKey() {
        return "change_face_collected_list" + "_v2";
    }

    //--选中一个脸调用--
    public void FaceChange(ChangeFaceList.Content.Result.Face.Zip face) {

        // The callback hears about every tap, even a repeat of the current face.
        if (mChangeFaceClick != null) {
            mChangeFaceClick.onItemClick(face);
        }
        ULog.d(face);

        File dst = null;
        if (face != null) {
            // Downloaded zips live at the face folder plus star/<id>.zip.
            dst = new File(String.format("%s/%s", CommonUtil.getChangeFaceDouYinDir(), "star"), String.format("%s.zip", face.id));
        }

        String id = null;
        // Only a new, non-empty id updates the selection, refreshes the collect button and starts
        // unpacking; tapping the current face again does nothing more here.
        if (!TextUtils.isEmpty(face.id) && !face.id.equals(mLastFaceId)) {
            id = face.id;
            mLastFaceId = id;
            mLastFace = face;
            updateCollectBtn(collectTextView,isInCollected(id));

            new ChangeFaceTask(dst.getPath(), face.id,face.md5).execute();
        }
    }

    //--在后台解密并解压选中的脸--
    private class ChangeFaceTask extends AsyncTask<Void, Void, Void> {
        /**
         * mFile starts as the downloaded zip path and is switched to the decoded .dy path before
         * unzipping.
         */
        private String mFile = null;
        private String mId = null;
        private File mDst = null;
        private String md5 = null;
        /**
         * Set when the task is created, so decodeTime covers the wait before and during decoding.
         */
        private long startTimer = System.currentTimeMillis();
        private long decodeTime = 0;

        public ChangeFaceTask(String file, String id, String md5) {
            mFile = file;
            mId = id;
            // Each face unzips into its own folder named by its id.
            mDst = new File(CommonUtil.getDouYinFaceDir(), mId);
            this.md5 = md5;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the zip is not on disk nothing is extracted, yet onPostExecute still reports
            // mDst.
            if (new File(mFile).exists()) {
                String dyFile = mFile + ".dy";
                // The decoded .dy file is kept beside the zip, so choosing the same face again
                // skips decoding.
                if(!new File(dyFile).exists()) {
                    ACDec.decodeSong(mFile,dyFile);
                    decodeTime = System.currentTimeMillis() - startTimer;
                }
                mFile = dyFile;
                // Unzips the decoded file into mDst, passing the face's md5 along.
                ZipUtils.Decompress(mFile, mDst.getPath(),false,md5);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the result if the user chose another face while this task ran, so only the
            // latest choice reaches the callback.
            if (!mId.equals(mLastFaceId))
                return;

            if (mChangeFaceClick != null) {
                mChangeFaceClick.onFaceChange(mDst.getPath());
            }
        }
    }

    /**
     * Receives grid events from every adapter and keeps the selection state the same on all pages.
     */
    public class FaceItemClickListener implements OnFaceItemClickListener {

        @Override
        public void onFaceItemCheckSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip) {//选中，设置其他zip的isSelect为false
            if(changeFaceList==null || faceRecyclerViewList == null){
                return;
            }
            int size = changeFaceList.content.result.faces.size();

            List<ChangeFaceList.Content.Result.Face.Zip> allZips;
            boolean remove = false;
            // Tapping the reset entry (empty id) or the face that is already selected counts as
            // clearing the selection.
            if(TextUtils.isEmpty(zip.id) || zip.id.equals(mLastFaceId)){
                remove = true;
            }


            for (int i = 0; i < size; i++) {
                allZips = changeFaceList.content.result.faces.get(i).zips;
                RecyclerView recyclerView = faceRecyclerViewList.get(i);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                for (ChangeFaceList.Content.Result.Face.Zip item : allZips) {
                    if(remove) {
                        // When clearing, each page marks only its type 1 reset entry as selected.
                        if (item.type == 1) {
                            item.isSelect = true;
                        } else {
                            item.isSelect = false;
                        }
                    }else{
                        // Selection follows the id, so the same face is marked on its own page and
                        // on the collected page at once.
                        if (!item.id.equals(zip.id)) {
                            item.isSelect = false;
                        }else{
                            item.isSelect = true;
                        }
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            if(remove){
                if(mChangeFaceClick!=null){
                    mChangeFaceClick.onItemClick(null);
                    mChangeFaceClick.onFaceChange(null);
                }
                mLastFaceId = null;
                updateCollectBtn(collectTextView,false);
                return;
            }

            // A different face goes on to FaceChange, which starts unpacking.
            FaceChange(zip);
        }

        @Override
        public void onFaceItemDownloadSuccess(File dst, ChangeFaceList.Content.Result.Face.Zip zip) {
            // Adds to the list shared with the adapters, so later checks see the new file without
            // a rescan.
            downloadedFaces.add(dst);
        }

        @Override
        public void onFaceItemNull(ChangeFaceList.Content.Result.Face.Zip face) {
            if(face==null){
                return;
            }
            if(changeFaceList==null || faceRecyclerViewList == null){
                return;
            }

            // A type 1 entry clears the current face and callback state before the flags below are
            // synced.
            if(face.type==1) {
                if (mChangeFaceClick != null) {
                    mChangeFaceClick.onItemClick(null);
                    mChangeFaceClick.onFaceChange(null);
                }
                mLastFaceId = null;
                updateCollectBtn(collectTextView,false);
            }

            int size = changeFaceList.content.result.faces.size();


            for (int i = 0; i < size; i++) {
                List<ChangeFaceList.Content.Result.Face.Zip> zips = changeFaceList.content.result.faces.get(i).zips;
                RecyclerView recyclerView = faceRecyclerViewList.get(i);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                for (ChangeFaceList.Content.Result.Face.Zip zip : zips) {
                    // Marks every entry whose id matches the tapped item on every page and clears
                    // the rest.
                    if (!zip.id.equals(face.id)) {
                        zip.isSelect = false;
                    }else{
                        zip.isSelect = true;
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFaceItemEspecial(ChangeFaceList.Content.Result.Face.Zip face) {
        }

    }
}
