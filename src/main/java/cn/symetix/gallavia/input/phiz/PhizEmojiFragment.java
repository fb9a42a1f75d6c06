/*
 * Shows the regular emoji panel. Once its view exists and the board height is known, it fills a
 * ViewPager with an EmojiPagerAdapter sized to that height and keeps a FlowIndicator in step with
 * the page shown. onViewCreated binds the views and then calls refreshUI, which may be called
 * again later. refreshUI builds nothing without a view, and initViewPager builds nothing while the
 * usable height is zero or less. icon supplies the drawable the host tab strip shows for this
 * panel.
 */
package cn.symetix.gallavia.input.phiz;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.FlowIndicator;

public class PhizEmojiFragment extends PhizChildFragment{

    @BindView(R.id.viewpage)
    public ViewPager viewPager;
    @BindView(R.id.flow_indicator)
    public FlowIndicator flow_indicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout_* attributes on the root of
        // fragment_phiz_emoji are not resolved against the container.
        return inflater.inflate(R.layout.fragment_phiz_emoji, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come before refreshUI, since initViewPager and initListener use viewPager
        // and flow_indicator.
        ButterKnife.bind(this, view);
        refreshUI();
        ULog.out("PhizEmojiFragment.onViewCreated");
    }

    @Override
    public int icon() {
        return R.drawable.btn_emoji1;
    }

    @Override
    public void refreshUI() {
        // With no view there is nothing to fill, so the call is ignored.
        if(getView() == null) {
            return;
        }
        initViewPager();
    }

    private void initViewPager() {
        // Reserves 20 dp below the pager. For example, boardHeight 600 px on a density of 3 gives
        // 600 - 60 = 540 px. A board of 60 px or less yields zero or less, and no adapter is set.
        int vpHeight = boardHeight - UIUtil.getInstance().dp2px(20);
        if(vpHeight <= 0) {
            return;
        }
        int size = UIUtil.getInstance().dp2px(35);
        int padding = UIUtil.getInstance().dp2px(4);
        int m = 7;
        // Uses 35 dp cells with 4 dp padding, centred, with 7 as the fifth argument, then 0 and
        // 112 where the room panel passes its start offset and count.
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(vpHeight,
                size,
                padding, EmojiPagerAdapter.Gravity.Center, m, 0, 112);
        viewPager.setAdapter(adapter);
        initListener();
    }

    private void initListener() {
        // A single page leaves the indicator count unset, so the indicator is only given a count
        // when there are two or more pages.
        int count = viewPager.getAdapter().getCount();
        if(count > 1) {
            flow_indicator.setCount(count);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                flow_indicator.setSeletion(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
