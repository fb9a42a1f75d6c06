/*
 * Plays the dealing animation for the cards in its container, in three chained phases. First each
 * card drops in with a staggered delay. Then all cards slide toward the middle and back to
 * shuffle. Then one card per receiving player flies to that player's CardPlayView and scales to
 * its size. Each phase starts the next from the end listener of the last child's animation, and
 * every animator is recorded in liftManager so forceComplete can stop them all. stateMap tracks
 * which positions still await a card. A start requested before any card is added is stored and
 * replayed from onCardChildAdded.
 */
package cn.symetix.gallavia.room.card.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.symetix.gallavia.room.card.model.Loc;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.AnimatorHelper;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发牌的view
 */
public class CardDisplayView extends CardView {
    /**
     * Holds every animator started in any phase, so forceComplete can end them all at once.
     */
    private AnimatorHelper.LiftManager liftManager = new AnimatorHelper.LiftManager();
    CardViewListener mListener;
    /**
     * Set when startSendCardAnim runs on an empty container; playerIds is kept for the replay.
     */
    private boolean needStartAnim;
    private List<Integer> playerIds;
    Map<Integer, Boolean> stateMap = new HashMap<>();  // 结束状态，<位置、结束状态>,主要用户记录发牌动作到哪一步

    public CardDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCardChildAdded() {
        // The flag is cleared before replaying, so the deferred start runs once.
        if (needStartAnim) {
            needStartAnim = false;
            startSendCardAnim(playerIds);
        }
    }

    /**
     * 找到CardDesk
     */
    private CardDesk findCardDesk(ViewParent parent) {
        // Climbs parents recursively and stops with null at the first parent that is not a View,
        // such as the window root.
        if (parent == null) return null;
        if (parent instanceof CardDesk) {
            return ((CardDesk)parent);
        }
        if (parent.getParent() instanceof View) {
            return findCardDesk(parent.getParent());
        }
        return null;
    }

    /**
     * Pairs cards from the top of the container downward with receivers in list order. With 5
     * children and receivers [2, 0], receiver 0 gets child 4 and receiver 1 gets child 3. A
     * receiver with no matching view still uses up a card. The loop stops when cards or receivers
     * run out.
     */
    private void foreachReceiveCard(List<Integer> playerIds, EachReceiveCardView receiveCardView) {
        CardDesk cardDesk = findCardDesk(getParent());
        if (cardDesk == null) return;
        if (playerIds == null || playerIds.size() == 0) return;
        List<CardPlayView> cardViews = cardDesk.findChildCardPlayerViews();  // 找到所有玩家
        int receiverIndex = 0;
        for (int i = getCardsContainer().getChildCount() - 1; i >= 0 && receiverIndex < playerIds.size(); i--) {
            CardPlayView cardView = LiveGameUtil.findCardViewByDeskId(cardViews, playerIds.get(receiverIndex));
            if (cardView != null) {
                View sendCardView = getCardsContainer().getChildAt(i);
                if (sendCardView != null) {
                    if (receiveCardView != null) {
                        receiveCardView.onEach(receiverIndex, sendCardView, cardView);
                    }
                }
            }
            receiverIndex++;
        }
    }

    @Override
    public void clear() {
        // The listener is dropped too, so it must be set again before the next deal if callbacks
        // are wanted.
        super.clear();
        stateMap.clear();
        mListener = null;
    }

    /**
     * Reports each position still false as a forced onOneComplete. onAllComplete fires only if at
     * least one was pending. The state is then cleared and the recorded animators are ended.
     */
    public void forceComplete() {
        // 将所有的发牌动画瞬间结束
        boolean autoComplete = false;
        for (Map.Entry<Integer, Boolean> item: stateMap.entrySet()) {
            Integer pos = item.getKey();  // 这里是 指发牌动画执行到等待执行的pos玩家，确定该等了哪些玩家没有接受到牌
            Boolean complete = item.getValue();
            if (!complete) {
                autoComplete = true;
                if (mListener != null) {
                    CardPlayView cardPlayView = findCardDesk(getParent()).findChildCardPlayerByPos(pos);
                    mListener.onOneComplete(pos, cardPlayView, true); // 强制结束发到该玩家的动作
                }
            }
        }
        if (autoComplete && mListener != null) {
            mListener.onAllComplete();  // 所有发牌动作执行结束
        }
        stateMap.clear();
        liftManager.clearAnim();  // 结束所有发牌动画
    }

    /**
     * playerIds must be non-null. forceComplete runs first, so a deal still in progress reports
     * its pending receivers before the state is rebuilt.
     */
    public void startSendCardAnim(List<Integer> playerIds) {
        if (getCardsContainer().getChildCount() == 0) { // 没有子View，不开启动画
            needStartAnim = true;
            this.playerIds = playerIds;
            ULog.out("startSendCardAnim.getChildCount=0,needStartAnim!!!");
            return;
        }

        forceComplete();  // 重新开始之前，先把所有的动画瞬间结束

        for (int i = 0; i < getCardsContainer().getChildCount(); i++) {
            // With 4 children and playerIds [1, 3], the map becomes {0:true, 1:false, 2:true,
            // 3:false}.
            stateMap.put(i, !playerIds.contains(i));  // 只设置需要等待接受扑克牌的状态
            ULog.out("stateMap.put:"+i+","+stateMap.get(i));
            View itemView = getCardsContainer().getChildAt(i);
            // 初始状态
            final float fromTranslationY = -(int)(getItemHeight() * getPopPercent());
            itemView.setTranslationY(fromTranslationY);
            // Cards stay invisible until their animation first updates, so delayed cards don't
            // show at the offset start.
            itemView.setAlpha(0f);
            final int finalI = i;
            AnimatorHelper animatorHelper = AnimatorHelper.obtain(itemView, Anim_Duration_Create_Card);
            // Card i starts i intervals after the first one.
            animatorHelper.setDelay(Anim_Interval_Create_Card * i);
            animatorHelper.setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ULog.out("startSendCardAnim.onAnimationEnd!!!:"+finalI);
                            // Only the last child's end starts the shuffle; it has the longest
                            // delay and the same duration, so it finishes last.
                            if (finalI == (getCardsContainer().getChildCount() - 1)) {
                                shuffleCardsAnim(playerIds);
                            }
                        }
                    });
            animatorHelper.setUpdateListener(animatorValue -> {
                // 动画开始，修改alpha显示
                if (itemView.getAlpha() != 1f) {
                    itemView.setAlpha(1f);
                }
            });
            animatorHelper.updateProp(new AnimatorHelper.PropHolder("translationY", fromTranslationY, 0));
            liftManager.recordAnim(animatorHelper);
        }
    }

    // 洗牌动画
    private void shuffleCardsAnim(List<Integer> receivers) {
        // The shuffle target is the middle child's screen x plus 10dp; with 5 children that is
        // child 2.
        View middleCardView = getCardsContainer().getChildAt(getCardsContainer().getChildCount() / 2);  // 移动到中间位置
        Loc middleCardViewLocOnScreen = getViewLocOnScreen(middleCardView);
        middleCardViewLocOnScreen.x += UIUtil.getInstance().dp2px(10f);
        // 开启发牌动作
        for (int i = 0; i < getCardsContainer().getChildCount(); i++) {
            View itemView = getCardsContainer().getChildAt(i);
            Loc itemLoc = getViewLocOnScreen(itemView);
            float moveOffsetX = middleCardViewLocOnScreen.x - itemLoc.x;  // 移动的距离
            final int finalI = i;
            AnimatorHelper animatorHelper = AnimatorHelper.obtain(itemView, Anim_Duration_Shuffle_Card);
            animatorHelper.setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 结束洗牌动作，开启发牌动作
                            if (finalI == getCardsContainer().getChildCount() - 1) {
                                sendCardsAnim(receivers);
                            }
                        }
                    });
            // Each card goes 0 to its offset and back to 0, repeated, so every card ends where it
            // started.
            animatorHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, moveOffsetX, 0f)
                            .setRepeatCount(Anim_Repeat_Count_Shuffle_Card));
            liftManager.recordAnim(animatorHelper);
        }
    }

    // 发牌动画
    private void sendCardsAnim(List<Integer> receivePos) {
        // 开启发牌动画
        final int[] lastIndex = {-1};
        // The first pass only records the last receiver index that actually gets a card, so the
        // final animation can be recognised.
        foreachReceiveCard(receivePos, (index, sendCardView, playerView) -> lastIndex[0] = index);
        foreachReceiveCard(receivePos, (index, sendCardView, playerView) -> {
            Loc sendLoc = getViewLocOnScreen(sendCardView);
            Loc receiveLoc = playerView.calcReceiveCardXonScreen();
            ViewGroup.LayoutParams layoutParams = sendCardView.getLayoutParams();
            ULog.out("sendCardsAnim.loc("+index+"):send loc="+sendLoc+",receive loc="+receiveLoc);
            ULog.d("sendCardsAnim", "getWidth="+sendCardView.getWidth()+",vp.width="+layoutParams.width);
            ULog.d("sendCardsAnim", "getHeight="+sendCardView.getHeight()+",vp.height="+layoutParams.height);
            ULog.d("sendCardAnim", "getWidth="+sendCardView.getWidth()+",vp.width="+layoutParams.width);
            ULog.d("sendCardAnim", "getHeight="+sendCardView.getHeight()+",vp.height="+layoutParams.height);
            float offsetX = receiveLoc.x - sendLoc.x;  // x轴方向，卡牌从起始点到终点的移动距离
            float offsetY = receiveLoc.y - sendLoc.y;  // y轴方向，卡牌从起始点到终点的移动距离
            Float startScale = 1f;
            // Scales the card to the player's item size, using the layout width when the view is
            // not yet measured: an item width of 60 and a card width of 120 give 0.5.
            float scaleXVal = 1f * playerView.getItemWidth() / (sendCardView.getWidth() == 0 ? layoutParams.width : sendCardView.getWidth());  // 缩放比例
            float scaleYVal = 1f * playerView.getItemHeight() / (sendCardView.getHeight() == 0 ? layoutParams.height : sendCardView.getHeight());  // 缩放比例

            // With the pivot at the top-left corner, scaling keeps that corner on the translated
            // target point.
            sendCardView.setPivotX(0);
            sendCardView.setPivotY(0);
            AnimatorHelper animatorHelper = AnimatorHelper.obtain(sendCardView, Anim_Duration_Send_Card)
                    .setDelay(Anim_Interval_Send_Card * index);
            animatorHelper.setAnimatorListener(new AnimatorHelper.SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // 执行完一张牌的发牌动作
                            ULog.out("sendCardsAnim.anim end "+index);
                            if (mListener != null) {
                                mListener.onOneComplete(receivePos.get(index), playerView,false);  // 通知外面,【index】玩家的接牌动作已经结束
                            }
                            // The key is the id from the receiver list, marking that receiver's
                            // card as arrived.
                            stateMap.put(receivePos.get(index), true);  // 设置为当前的等待状态为true，意味着等待动作已经执行完成
                            ULog.out("stateMap.complete put:"+receivePos.get(index)+","+stateMap.get(receivePos.get(index)));
                            // Only alpha and translationY are reset; translationX and scale stay
                            // at their end values.
                            sendCardView.setAlpha(0f);  // 动画执行完毕后发牌的view就隐藏了
                            sendCardView.setTranslationY(0);
                            // 如果是最后一张发牌动画，通知动画完毕
                            if (index == lastIndex[0]) {
                                if (mListener != null)
                                    mListener.onAllComplete();  // 通知外面，所有的发牌动作都执行完毕
                                clear();
                            }
                        }
                    });
            animatorHelper.updateProp(new AnimatorHelper.PropHolder("translationX", 0f, offsetX),
                            new AnimatorHelper.PropHolder("translationY", 0f, offsetY),
                            new AnimatorHelper.PropHolder("scaleX", startScale, scaleXVal),
                            new AnimatorHelper.PropHolder("scaleY", startScale, scaleYVal));
            liftManager.recordAnim(animatorHelper);
        });
    }

    public void setListener(CardViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Callback for each card-to-player pairing made by foreachReceiveCard.
     */
    private interface EachReceiveCardView {
        void onEach(int index, View sendCardView, CardPlayView playerView);
    }

    /**
     * forced is true when forceComplete cut a card short, and false when its animation ended
     * normally.
     */
    public interface CardViewListener {
        // 每发一张牌动画执行完毕
        void onOneComplete(int oneCompletedPos, CardPlayView cardPlayView, boolean forced);
        // 所有卡牌动画执行完毕
        void onAllComplete();
    }
}
