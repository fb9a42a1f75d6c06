/*
 * Manual test screen for the card widgets. onViewCreated fills three CardViews with fixed sample
 * cards, and each button handler drives one feature: dealing to the CardDesk and opening or
 * closing its game, launching the show, dispatcher and settings screens, downloading and
 * displaying card artwork, and shrinking a container whose square child follows its height.
 * onCreateView also runs a one-off copyValue check between two ValuePair objects and logs the
 * result.
 */
package cn.symetix.gallavia.room.card.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.activity.CardSettingActivity;
import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.util.CardResourceHelper;
import cn.symetix.gallavia.room.card.view.CardDesk;
import cn.symetix.gallavia.room.card.view.CardView;
import cn.symetix.gallavia.room.livehall.BaseFragment;
import cn.symetix.gallavia.room.message.game.BaseGameMessage;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import com.garretra.kshare.CommonFragmentActivity;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;

public class CardTestFragment extends BaseFragment {

    public ImageView iv_test;

    public CardDesk cardDesk;

    public CardView pv1;
    public CardView pv2;
    public CardView pv3;

    public View ll_container;
    public View ll_square;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.frag_card_test, null);
        ButterKnife.bind(this, root);


        // a is filled with 8 and 88 while b keeps its defaults; the logged toString of b shows
        // which fields copyValue carried over.
        ValuePair a = new ValuePair();
        a.firstValue = 8;
        a.secondValue = 88;
        ValuePair b = new ValuePair();
        BaseGameMessage.copyValue(a, b);
        ULog.out("copyvalue:" + b);
        return root;
    }

    /**
     * An inner, non-static class used only as a copyValue test subject; toString labels its fields
     * b1 and b2.
     */
    class ValuePair {
        int firstValue;
        int secondValue;

        @Override
        public String toString() {
            return "B{" +
                    "b1=" + firstValue +
                    ", b2=" + secondValue +
                    '}';
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pv1.setCardGameType(CardGameType.SSWD);
        pv1.setCardData(new ArrayList<CardItem>() {{
            add(new CardItem(CardGameType.SSWD, "1"));
        }});

        pv2.setCardGameType(CardGameType.DDZ);
        // The items use the Custom type while the view is set to DDZ, so the view is given items
        // whose type differs from its own.
        pv2.setCardData(new ArrayList<CardItem>() {{
            add(new CardItem(CardGameType.Custom, "1"));
            add(new CardItem(CardGameType.Custom, "1"));
        }});

        pv3.setCardGameType(CardGameType.DDZ);
        pv3.setCardData(new ArrayList<CardItem>() {{
            add(new CardItem(CardGameType.Custom, "8"));
        }});
    }

    public void onSendCardClick() {
        // Builds a deal of 10 cards for the player keyed 0 and hands it straight to the desk.
        CardGameMessage.DataCard dataCard = new CardGameMessage.DataCard();
        dataCard.player = new HashMap<>();
        CardGameMessage.DataCard.Data data = new CardGameMessage.DataCard.Data();
        data.count = 10;
        dataCard.player.put(0, data);
        cardDesk.dispatchCard(dataCard);
    }

    public void onOpenCloseClick() {
        // Toggles the desk: it closes an open game or opens one named after the Custom type.
        if (cardDesk.isGameOpen()) {
            cardDesk.closeGame();
        } else {
            CardGameMessage.DataCard dataCard = new CardGameMessage.DataCard();
            dataCard.gameName = CardGameType.Custom.name;
            cardDesk.openGame(dataCard);
        }

    }

    public void onShowClick() {
        CommonFragmentActivity.launch(getActivity(), CardShowFragment.class);
    }

    public void onDispatchClick() {
        CommonFragmentActivity.launch(getActivity(), CardDispatcherFragment.class);
    }

    public void onSettingClick() {
        // Passes a fixed id string and a null third argument.
        CardSettingActivity.launch(getContext(), "7043682", null);
    }

    public void onDownloadClick() {
        CardResourceHelper.prepareResource();
    }

    public void onShowResClick() {
        // Looks up artwork by a group name and a card key, then shows it in iv_test.
        Drawable drawable = CardResourceHelper.findCardDrawable("dizhu", "20");
        iv_test.setImageDrawable(drawable);
    }

    public void onLayoutImageClick() {
        // Each click shrinks the container by 50dp from its last value: 500dp, then 450dp, then
        // 400dp.
        height -= UIUtil.getInstance().dp2px(50);
        ll_container.getLayoutParams().height = height;
        ll_container.requestLayout();
        ll_container.setVisibility(View.VISIBLE);
        testLayout();
    }

    private void testLayout() {
        ViewTreeObserver vto = ll_container.getViewTreeObserver();
        // The pre-draw callback runs after the new container height has been laid out, so
        // getHeight returns the updated size.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = ll_container.getHeight();
                // The square follows the container height but is capped at 256dp. A 450dp
                // container gives a 256dp square; a 200dp container gives a 200dp square.
                if (height > UIUtil.getInstance().dp2px(256)) {
                    height = UIUtil.getInstance().dp2px(256);
                }
                ViewGroup.LayoutParams lp = ll_square.getLayoutParams();
                lp.width = height;
                lp.height = height;
                ULog.out("onPreDraw:" + height);
                ll_square.setLayoutParams(lp);
                // Removing the listener makes it run once per testLayout call. Returning false
                // cancels this frame, so the next pass draws with the new square size.
                ll_container.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Held in pixels and initialized when the fragment is constructed; onLayoutImageClick keeps
     * lowering it.
     */
    int height = UIUtil.getInstance().dp2px(500);

}
