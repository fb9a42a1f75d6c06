/*
 * Shows an auto-sliding advert banner whose items come from SingSquare. In onCreate the view is
 * inflated and bound, the banner is sized, the gallery is configured and the request is started;
 * onCreateView only returns that ready-made view. When the request finishes, its adverts are
 * converted to GuangChang items and those outside their start/end time window are dropped. The
 * remaining items fill GuangChangADVItemAdapter and the FlowIndicator. A selection listener keeps
 * the indicator in step with the gallery position.
 */
package cn.symetix.gallavia.sing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GuangChangADVItemAdapter;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SingSquare;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AutoSlideGallery;
import com.garretra.kshare.widget.FlowIndicator;

import java.util.Iterator;
import java.util.List;

public class SingAdFragment extends Fragment {

    // 支持滚动图片布局
    @BindView(R.id.adv_sliding_gallery)
    public AutoSlideGallery advSlideGallery;

    // 广场图片索引
    @BindView(R.id.adv_sliding_indicator)
    public FlowIndicator indicator;


    // for indicator
    private int indicatorCount = 0;
    /**
     * Kept as a field so that the request listener can read the converted adverts from it.
     */
    private SingSquare singSquare;
    /**
     * Inflated once in onCreate with no parent, and onCreateView returns this same view every time
     * it is called.
     */
    private View mContainer;

    // 使能轮播图
    @BindView(R.id.mHeadBannerLayout)
    public View mHeadBannerLayout;
    /**
     * WIDTH and HEIGHT set the banner's aspect ratio and are also passed to the adapter.
     */
    private static final float WIDTH = 750;
    private static final float HEIGHT = 280;
    private GuangChangADVItemAdapter advItemsAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here lets initHeadADVView and initData run before any container exists.
        mContainer = View.inflate(getContext(),R.layout.frag_sing_adv,null);
        ButterKnife.bind(this, mContainer);
        initHeadADVView();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mContainer;
    }

    private void initHeadADVView() {
        // Stays hidden until initADV has at least one current advert.
        mHeadBannerLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams layParams = mHeadBannerLayout.getLayoutParams();
        // The width is the screen width minus the margin on both sides; for example, a 1080 screen
        // with a margin of 30 gives 1020.
        layParams.width = (int) (UIUtil.getInstance().getmScreenWidth() - getResources().getDimension(
                R.dimen.bb_all_large_marge) * 2);
        // The height keeps the HEIGHT:WIDTH ratio: 1020 * 280 / 750 = 380.8, which the cast turns
        // into 380.
        layParams.height = (int) (layParams.width * HEIGHT / WIDTH);
        mHeadBannerLayout.setLayoutParams(layParams);

        advSlideGallery.setDelay(5000);
        advSlideGallery.setAutoSlide(true);
        advSlideGallery.setCanOnTouchEvent(true);
        indicator.setCount(indicatorCount);

        advItemsAdapter = new GuangChangADVItemAdapter(getActivity(), WIDTH, HEIGHT, true);
        advItemsAdapter.setCirculation(true);
        advItemsAdapter.setCanOnTouchEvent(true);
        advSlideGallery.setAdapter(advItemsAdapter);
        // The adapter itself handles item clicks.
        advSlideGallery.setOnItemClickListener(advItemsAdapter);
        advSlideGallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener());
    }

    protected void initData() {
        singSquare = new SingSquare();
        singSquare.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        singSquare.getData();
        singSquare.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // Builds the item list from the response; initADV may remove entries from this
                // list in place.
                List<GuangChang.Item> items = singSquare.converAdvs2GuangChangItem();
                initADV(items);
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
            }
        });
    }

    private void initADV(List<GuangChang.Item> item) {
        // Both times are reset for each item, so a parse failure in one item cannot carry over the
        // previous item's values.
        long startTime = 0, endTime = 0;
        if (item == null) {
            mHeadBannerLayout.setVisibility(View.GONE);
            return;
        }
        Iterator<GuangChang.Item> iterator = item.iterator();
        while (iterator.hasNext()) {
            GuangChang.Item next = iterator.next();
            startTime = 0;
            endTime = 0;
            try {
                // The times are multiplied by 1000 before they are compared with
                // System.currentTimeMillis; for example, "60" becomes 60000.
                startTime = Long.parseLong(next.starttime) * 1000L;
                endTime = Long.parseLong(next.endtime) * 1000L;
                ULog.out("initADV:next.startTime=" + next.starttime + ",startTime=" + startTime + ",endtime=" + next.endtime + ",endTime=" + endTime);
            } catch (Exception e) {
                startTime = 0;
                endTime = 0;
            }
            // Items with a zero or unparseable start or end are kept, whatever the current time.
            if (startTime == 0 || endTime == 0) {
                continue;
            }
            // Items shown before their start or after their end are removed from the list itself,
            // so the size checks below count only current adverts.
            if (System.currentTimeMillis() < startTime || System.currentTimeMillis() > endTime) {
                ULog.out("initADV:NEED REMOVE!!!" + next.title);
                iterator.remove();
            }

        }
        // With no current adverts, the banner stays hidden.
        if (item.size() == 0) {
            mHeadBannerLayout.setVisibility(View.GONE);
            return;
        } else if (item.size() == 1) {
            advSlideGallery.setAutoSlide(false);
        } else {
            advSlideGallery.setAutoSlide(true);
        }
        // Any running slide is stopped before the items are swapped, and it is started again at
        // the end.
        advSlideGallery.cancelAutoSlide();
        mHeadBannerLayout.setVisibility(View.VISIBLE);
        // The items are replaced, not appended, so a repeated result does not duplicate adverts.
        advItemsAdapter.clearItem();
        advItemsAdapter.addItem(item);
        indicatorCount = item.size();
        // A single advert needs no page indicator.
        if (indicatorCount == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        indicator.setCount(indicatorCount);
        // After each reload, the indicator starts on the first advert.
        indicator.setSeletion(0);

        advSlideGallery.startAutoSlide();
    }

    // 广场广告列表索引切换时调用
    private class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * The adapter is set to circulate, so positions can run past the advert count; the modulo
         * maps them back, so 3 adverts at position 7 give index 1. The zero check avoids dividing
         * by zero when the adapter is empty.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 取得真正的索引，解决广告列表为0时的显示问题
            if (advItemsAdapter.getRealCount() != 0)
                indicator.setSeletion(position % advItemsAdapter.getRealCount());
            else
                indicator.setSeletion(0);
        }

        /**
         * No indicator change is needed when nothing is selected.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
