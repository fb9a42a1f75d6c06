/*
 * Hosts the emoji input board: a ViewPager of child panels with a TabLayout of their icons, plus
 * delete and send buttons, all reporting to one PhizListener. Callers chain showEmoji,
 * showRoomPhiz, showRoomGamePhiz or showMoreFunction to append children in tab order. They also
 * set the flags and the listener before the view is created, because onViewCreated reads them once
 * to set visibility, build the pager and add tabs. Emoji taps and game messages arrive over
 * EventBus on the main thread and pass the listener's onFilter before onInput. Keyboard height
 * changes are forwarded to every child.
 */
package cn.symetix.gallavia.input.phiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.phiz.game.GameMsg;
import cn.symetix.gallavia.input.phiz.game.PhizRoomGameFragment;

import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhizFragment extends Fragment{

    @BindView(R.id.viewpage)
    public ViewPager viewPager;
    @BindView(R.id.tabLayout)
    public  TabLayout tabLayout;
    //删除
    @BindView(R.id.emoji_btn_delete)
    public View emoji_btn_delete;
    //发送
    @BindView(R.id.tv_phiz_send)
    public View tv_phiz_send;
    @BindView(R.id.v_line_send)
    public View v_line_send;

    @BindView(R.id.emoji_btn_etc_ll)
    public View emoji_btn_etc_ll;


    /**
     * Holds the children in page order. It is filled by the show methods and handed by reference
     * to the pager adapter, which is never notified of later additions here.
     */
    private List<PhizChildFragment> mFrgments = new ArrayList<>();

    /**
     * When true, initView hides the send button and its divider line.
     */
    private boolean dissmissSend;
    private PhizListener phizListener;
    /**
     * Controls emoji_btn_etc_ll. showMoreFunction forces it false, and a later setShowDeleteLayout
     * call can set it back.
     */
    private boolean isShowDeleteLayout = true;//显示删除和发送布局

    public void setShowDeleteLayout(boolean isShowDeleteLayout) {
        this.isShowDeleteLayout = isShowDeleteLayout;
    }

    public enum TYPE {EMOJI, EMOJI_ROOM, ROOM_GAME, MORE_FUNC}

    /**
     * Callback for everything the board produces. onFilter accepts all text by default; returning
     * false drops an emoji or game message before onInput.
     */
    public static abstract class PhizListener {
        public boolean onFilter(String content) {
            return true;
        }
        public abstract void onInput(CharSequence content);
        public abstract void onDeleteClick();
        public abstract void onSendClick();
    }

    public PhizFragment showEmoji() {
        mFrgments.add(new PhizEmojiFragment());
        return this;
    }

    public PhizFragment showRoomPhiz() {
        mFrgments.add(new PhizRoomFragment());
        return this;
    }

    public PhizFragment showRoomGamePhiz() {
        // getPhizGameFragment only finds the game panel at index 0, so game messages reach the
        // listener only when this is the first show call.
        mFrgments.add(PhizRoomGameFragment.getInstance());
        return this;
    }

    /**
     * Also turns off the delete/send area for the whole board, whichever children were added
     * before it.
     */
    public PhizFragment showMoreFunction(MoreFuncFragment.MoreFuncInterface func, ChatInfo chatInfo, boolean isGift) {
        MoreFuncFragment fragment = MoreFuncFragment.getInstance(chatInfo,isGift);
        fragment.setCallBack(func);
        //更多功能不显示发送布局区
        isShowDeleteLayout=false;
        mFrgments.add(fragment);
        return this;
    }

    public PhizFragment setInputListener(PhizListener phizListener) {
        this.phizListener = phizListener;
        return this;
    }

    /**
     * Must run before onViewCreated, since initView reads the flag only once.
     */
    public PhizFragment dissmissSend() {
        dissmissSend = true;
        return this;
    }

    /**
     * Compares exact classes, so an instance of a subclass of cls does not count. With no children
     * the result is false.
     */
    public boolean isShowing(Class<? extends PhizChildFragment> cls) {
        if (mFrgments == null || mFrgments.size() == 0) {
            return false;
        }
        for (PhizChildFragment mFrgment : mFrgments) {
            if (mFrgment.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.out("PhizFragment.onCreateView:" + hashCode());
        // onCreateView can run again for the same instance when its view is recreated, and
        // EventBus rejects a second register of one subscriber, so registration is guarded. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return inflater.inflate(R.layout.fragment_phiz, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ULog.out("PhizFragment.onViewCreated:" + hashCode());
        // Views must be bound before initView touches them. The adapter is set before the tabs and
        // the listeners that keep tabs and pages in sync.
        ButterKnife.bind(this, view);
        initView();
        initViewPager();
        initTabLayout();
        initListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmojiClick(EmojiClick event) {
        // The filter sees the plain emojiText, while onInput receives emojiSpanText.
        if (phizListener != null && phizListener.onFilter(event.emojiText)) {
            phizListener.onInput(event.emojiSpanText);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameMsg(GameMsg gameMsg){
        // Game messages are ignored unless the first child is the game panel.
        if (getPhizGameFragment() == null) {
            return;
        }
        if (phizListener != null && phizListener.onFilter(gameMsg.msg)) {
            phizListener.onInput(gameMsg.msg);
        }
    }

    @OnClick(R.id.emoji_btn_delete)
    public void deleteClick() {
        if (phizListener != null) {
            phizListener.onDeleteClick();
        }
    }

    @OnClick(R.id.tv_phiz_send)
    public void sendClick() {
        if (phizListener != null) {
            phizListener.onSendClick();
        }
    }

    private void initView() {
        if (dissmissSend) {
            v_line_send.setVisibility(View.GONE);
            tv_phiz_send.setVisibility(View.GONE);
        } else {
            v_line_send.setVisibility(View.VISIBLE);
            tv_phiz_send.setVisibility(View.VISIBLE);
        }
        if (isShowDeleteLayout) {
            emoji_btn_etc_ll.setVisibility(View.VISIBLE);
        } else {
            emoji_btn_etc_ll.setVisibility(View.GONE);
        }
    }

    private void initViewPager() {
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), mFrgments);
        viewPager.setAdapter(adapter);
    }

    private void initTabLayout() {
        if (mFrgments == null) {
            return;
        }
        for (int i=0;i<mFrgments.size();i++) {
            PhizChildFragment child = mFrgments.get(i);
            // Children whose icon() is 0 get no tab. The listeners below match tabs to pages
            // purely by position.
            if (child.icon() == 0) {
                continue;
            }
            TabLayout.Tab tab = tabLayout.newTab();
            View view = View.inflate(getContext(), R.layout.layout_phiz_tabitem, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_icon.setImageResource(child.icon());
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
    }

    private void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt yields null for a position with no tab, for example when there are more
                // pages than tabs.
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager, and paging selects the tab, so both stay on the
                // same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Serves the prebuilt child instances in list order. FragmentPagerAdapter calls getItem only
     * for positions whose fragment the child FragmentManager does not already hold.
     */
    class PagerAdapter extends FragmentPagerAdapter {

        List<? extends PhizChildFragment> fragments;
        public PagerAdapter(FragmentManager fm, List<? extends PhizChildFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            ULog.out("PhizFragment.PagerAdapter.getItem:" + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Forwards the new height to every child through onHeightChange, whether or not that child's
     * view exists yet.
     */
    public void onKeyboardHeightChange(int keyboardHeight) {
        for(PhizChildFragment fragment:mFrgments){
            fragment.onHeightChange(keyboardHeight);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        ULog.out("PhizFragment.onDestroy:" + hashCode());
        super.onDestroy();
        // Pairs with the guarded register in onCreateView. The subscription outlives the view and
        // lasts until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the game panel only when it is the first child; any other position yields null.
     */
    public PhizRoomGameFragment getPhizGameFragment(){
        if (mFrgments != null && mFrgments.size() > 0) {
            PhizChildFragment child = mFrgments.get(0);
            if (child instanceof PhizRoomGameFragment) {
                return (PhizRoomGameFragment) child;
            }
        }
        return null;
    }
}
