/*
 * Shows the card game's setting rows and starts the game with them, while CardSettingPresenter
 * builds and holds the row data. The presenter is asked for the settings in onViewCreated and
 * answers through onSettingDataPrepared, which creates the list adapter. Tapping a row opens a
 * selector whose request code is that row's index. The returned choice goes to the presenter with
 * the same code, so the presenter can update the matching row.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseMvpFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.activity.SelectorActivity;
import cn.symetix.gallavia.room.card.adapter.SettingAdapter;
import cn.symetix.gallavia.room.card.presenter.CardSettingPresenter;
import cn.symetix.gallavia.room.card.presenter.uii.CardSettingUII;
import cn.symetix.gallavia.room.card.util.SelectorUtil;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardSettingFragment extends BaseMvpFragment<CardSettingPresenter> implements CardSettingUII {

    public TextView head_title;
    public RecyclerView rcv;
    public TextView btn_start;

    private String rid;
    private SettingAdapter settingAdapter;
    private CardGameMessage.DataCard dataCard;


    /**
     * Packs the room id and card data into the fragment's arguments; instantiate then creates the
     * fragment through its no-argument constructor.
     */
    public static CardSettingFragment getInstance(String rid, Serializable dataCard) {
        Bundle args = new Bundle();
        args.putString("rid", rid);
        args.putSerializable("dataCard",dataCard);

        return (CardSettingFragment) Fragment.instantiate(KShareApplication.getInstance(), CardSettingFragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.frag_setting_card, null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        head_title.setText(R.string.card_setting_title);
        initData();
    }

    private void initData() {
        getPresenter().getCardSetting(rid,dataCard);
    }

    @Override
    public void onSettingDataPrepared(List<SettingAdapter.SettingItem> settingItems) {
        // The adapter is built here rather than in onCreateView, so settingAdapter stays null
        // until the presenter has delivered data.
        settingAdapter = new SettingAdapter(getContext(), item -> onSettingItemClick(item));
        settingAdapter.addAll(settingItems);

        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.setAdapter(settingAdapter);
    }

    private void onSettingItemClick(SettingAdapter.SettingItem item) {
        ArrayList<SelectorFragment.SelectorItem> datas = getPresenter().prepareSelectorDatas(item);
        // The item's list position doubles as the request code
        int pos = settingAdapter.getDataList().indexOf(item);
        // Example: tapping the third row starts the selector with request code 2, and that 2 comes
        // back as requestCode in onActivityResult.
        SelectorUtil.goSelector(getActivity(), pos, item.key, datas);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections and results without data leave the rows unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            SelectorFragment.SelectorItem selectedItem = SelectorActivity.getSelectorItemFromIntent(data);
            getPresenter().updateSettingDataBySelectorData(requestCode, selectedItem);
        }
    }

    public void onStartClick() {
        // Nothing happens before the rows are loaded, and a failed validity check keeps the screen
        // open.
        if (settingAdapter == null) return;
        if (!getPresenter().validCheck(settingAdapter.getDataList())) return;

        Room room = LiveRoomShareObject.getInstance().getRoom();
        // In theater or game model the start is refused with a long toast instead of calling the
        // presenter.
        if (room != null && room.isTheaterOrGameModel()) {
            ToastUtil.showLong("剧场或游戏模式下不能开启");
        } else {
            getPresenter().start(settingAdapter.getDataList());
        }

        // The activity closes after either branch, so a refused start still dismisses the settings
        // screen.
        getActivity().finish();
    }

    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
