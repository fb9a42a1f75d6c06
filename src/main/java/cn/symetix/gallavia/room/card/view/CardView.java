/*
 * Builds a horizontal row of card views inside a LinearLayout container, configured from XML
 * attributes and then filled through setCardData, which sorts the items, picks a click action and
 * asks calcMaxShowCount how many cards fit. In Fixed mode the width caps the card count and a
 * remaining-total card is appended; FixedAll spreads every card over the width; Scroll places
 * every card in a HorizontalScrollView. The container is attached to this layout only at the first
 * pre-draw, and width-dependent work is likewise deferred until the view has a width.
 * setCardGameType must be called before setCardData with cards, and the subclasses CardDisplayView
 * and CardPlayView change which faces show and whether clicks act. Each card view carries its
 * CardItem in a tag, so clicks, redraws and the flip animation all read their state from it.
 */
package cn.symetix.gallavia.room.card.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.model.CardGameType;
import cn.symetix.gallavia.room.card.model.CardItem;
import cn.symetix.gallavia.room.card.model.CardPlayMethod;
import cn.symetix.gallavia.room.card.model.Loc;
import cn.symetix.gallavia.room.card.util.RotateCardAnimation;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.utils.SimpleAnimationListener;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** 用于展示一组卡牌，支持固定展示、平均分布展示及滑动展示三种展示方式 */

public class CardView extends RelativeLayout {

    /**
     * Read while the view is being built, so it must be set before construction to tint the
     * container yellow and the scroll wrapper red.
     */
    public static boolean isDebug = false;

    /**
     * Static, so a change here applies to every CardView; the repeat count has no initializer and
     * starts at 0.
     */
    public static int
            Anim_Duration_Create_Card = 500,
            Anim_Duration_Shuffle_Card = 500,
            Anim_Repeat_Count_Shuffle_Card,
            Anim_Duration_Desk_Open_Close = 300,
            Anim_Duration_Send_Card = 1000,
            Anim_Duration_Play_Card = 1000,
            Anim_Interval_Create_Card = 250,
            Anim_Interval_Send_Card = 500
    ;

    /**
     * Fixed caps the number of cards by the width and appends a total card, FixedAll shows every
     * card spread over the width, and Scroll shows every card in a horizontal scroll view.
     */
    static protected enum ShowType{
        Fixed, Scroll, FixedAll
    }

    /**
     * Pop toggles a card's selected state and raises it by popPercent of its height; Reverse plays
     * a flip animation; None attaches no click listener.
     */
    public static enum ClickAction{
        None, Pop, Reverse
    }

    /**
     * Sizes in pixels from XML dimensions; a zero itemWidth makes calcMaxShowCount return 0.
     */
    private float itemWidth, itemHeight;
    private float marginStart, marginEnd;
    /**
     * Used with COMPLEX_UNIT_PX, so the default of 14 means 14 pixels.
     */
    private float remainTextSize;
    private int remainTextColor;

    private float overlayPercent;//卡牌之间的重叠百分比（值越大重叠部分越多）
    private float popPercent;// 弹出牌（占卡牌高度的百分比）

    private LinearLayout mCardsContainer;

    /**
     * Set from the type attribute and read at the first pre-draw to pick the wrapper; a later
     * setShowType does not replace the wrapper already chosen.
     */
    private ShowType showType;
    private CardGameType cardGameType;
    private CardPlayMethod playMethod;

    private ClickAction clickAction;

    private CardPopupListener popupListener;

    /**
     * The list passed to setCardData is kept by reference, so sorting, appending, removing and
     * clear all change the caller's list.
     */
    private List<CardItem> cardItems;
    /**
     * Only read for LRS and SSWD cards in a CardPlayView while on the host mic, where it decides
     * front or back.
     */
    private boolean isShowed;

    /**
     * Checked with LiveGameUtil.isSelf before a Pop click may change a card.
     */
    private String uid;

    /**
     * Attributes must be read first, because the deferred step in initView switches on showType.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttr(attrs);

        initView();
    }

    private void initAttr(AttributeSet attrs){
        int showTypeValue = 0;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CardView);
        itemWidth = a.getDimension(R.styleable.CardView_card_width, 0);
        itemHeight = a.getDimension(R.styleable.CardView_card_height, 0);
        marginStart = a.getDimension(R.styleable.CardView_margin_start, 0);
        marginEnd = a.getDimension(R.styleable.CardView_margin_end, 0);
        remainTextSize = a.getDimension(R.styleable.CardView_remain_text_size, 14);
        remainTextColor = a.getColor(R.styleable.CardView_remain_text_color, Color.WHITE);
        overlayPercent = a.getFloat(R.styleable.CardView_overlay_amount, 0.6f);
        popPercent = a.getFloat(R.styleable.CardView_pop_amount, 0.3f);
        showTypeValue = a.getInt(R.styleable.CardView_type, 0);
        // Values 0, 1 and 2 map to the three show types; any other value leaves showType as it
        // was.
        switch (showTypeValue){
            case 0:
                showType = ShowType.Fixed;
                break;
            case 1:
                showType = ShowType.Scroll;
                break;
            case 2:
                showType = ShowType.FixedAll;
                break;
        }
        a.recycle();
    }

    private void initView(){
        mCardsContainer = new LinearLayout(getContext());
        mCardsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mCardsContainer.setGravity(Gravity.CENTER);
        mCardsContainer.setClipChildren(false);
        if (isDebug){
            mCardsContainer.setBackgroundColor(Color.YELLOW);
        }
        // The container is attached at the first pre-draw, when getWidth is known for the Scroll
        // minimum width; the parent check keeps it from being added twice.
        doSomethingOnPreDraw(this, () -> {
            if (mCardsContainer.getParent() != null) return;

            switch (showType) {
                case FixedAll:
                case Fixed: {
                    addView(mCardsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
                case Scroll: {
                    HorizontalScrollView hSv = new HorizontalScrollView(getContext());
                    if (isDebug){
                        hSv.setBackgroundColor(Color.RED);
                    }
//        设置 mCardsContainer 的最小宽度，
//          以避免出现只有一个卡牌时，HorizontalScrollView会把卡牌子布局向左上方对齐（而不是居中）
                    int size = getWidth() > 0 ? getWidth() : UIUtil.getInstance().getmScreenWidth();
                    mCardsContainer.setMinimumWidth(size);
                    hSv.addView(mCardsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    hSv.setClipChildren(false);
                    hSv.setHorizontalScrollBarEnabled(false);
                    hSv.setHorizontalFadingEdgeEnabled(false);
                    addView(hSv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
            }
        });
    }

    /**
     * Empties the held list in place, which is also the list last given to setCardData, and
     * removes every child, including the total card.
     */
    public void clear(){
        if (cardItems != null) cardItems.clear();
        mCardsContainer.removeAllViews();
    }

    /**
     * DDZ and Custom cards pop only when the play method is Play; LRS cards flip; every other game
     * type gets no click action.
     */
    private void chooseClickAction(){
        switch (cardGameType){
            case DDZ:
            case Custom:
                if (playMethod == CardPlayMethod.Play){
                    setClickAction(ClickAction.Pop);
                }else {
                    setClickAction(ClickAction.None);
                }
                break;
            case LRS:
                setClickAction(ClickAction.Reverse);
                break;
            default:
                setClickAction(ClickAction.None);
                break;
        }
    }

    public void setCardData(List<CardItem> cardItems){
        ULog.out("setCardData.size:" + (cardItems == null ? 0 : cardItems.size()));
        // A null list is allowed without a game type and only clears the row.
        if (cardItems != null && cardGameType == null){
            throw new RuntimeException("please invoke setCardGameType before setCardData!");
        }else if (!(this instanceof CardDisplayView) &&
                !(this instanceof CardPlayView)){
            // Only a plain CardView chooses by game type; CardDisplayView and CardPlayView fall
            // through to None. This is settled before any card view exists, because createCardView
            // attaches a listener only for a non-None action.
            chooseClickAction();
        }else {
            setClickAction(ClickAction.None);
        }
        // Old views are removed at once, even for empty input; a null or empty list returns here
        // and leaves the previously held list unchanged.
        mCardsContainer.removeAllViews();
        if (cardItems == null || cardItems.size() == 0) return;
//        先按指定顺序排列
        Collections.sort(cardItems);
        this.cardItems = cardItems;
        // Scroll reports Integer.MAX_VALUE straight away; otherwise the count depends on the
        // measured width.
        calcMaxShowCount(maxShowCount -> {
            // Cleared again because the callback may run at a later pre-draw, after another call
            // has already added views.
            mCardsContainer.removeAllViews();
//        平均分布模式下显示全部卡牌
            if (showType == ShowType.FixedAll) maxShowCount = Integer.MAX_VALUE;
            int count = 0;// 用于记录已显示的卡牌数
            for (CardItem item : cardItems) {
//            已显示的卡牌数达到上限后不再添加
                if (count >= maxShowCount) break;
                View card;
                // SSWD cards come from an inflated layout with a keyword and get no click
                // listener.
                if (cardGameType == CardGameType.SSWD) {
                    card = createSSWDCardView(item);
                } else {
                    card = createCardView(item);
                }
                boolean canShow = canShowCard(item);
                // In a CardPlayView, face-down cards of games other than SSWD and LRS are hidden
                // rather than shown as backs; they still count toward maxShowCount.
                if (this instanceof CardPlayView) {
                    if (!canShow && cardGameType != CardGameType.SSWD && cardGameType != CardGameType.LRS) {
                        card.setVisibility(View.GONE);
                    }
                }
                float marLeft = 0, marRight = 0;
                switch (showType) {
                    case Fixed:
                    case FixedAll: {
//                    第一张卡牌的左边margin为0，其余卡牌的左边margin为getCardMarginLeft
                        marLeft = count == 0 ? 0 : getCardMarginLeft();
                        marRight = 0;
                        break;
                    }
                    case Scroll: {
//                    最后一张卡牌的右边margin为 marginEnd，第一张卡牌的左边margin为 marginStart
                        if (count == cardItems.size() - 1) marRight = marginEnd;
                        marLeft = count == 0 ? marginStart : getCardMarginLeft();
                        break;
                    }
                }
                // Every card slot is itemWidth by itemHeight, and negative left margins make the
                // cards overlap. Example: itemWidth 100 and overlayPercent 0.6 give -60, so each
                // card starts 40 pixels after the previous one.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) itemWidth, (int) itemHeight);
                // A selected card in Pop mode gets a bottom margin that lifts it; see
                // getCardMarginBottom.
                lp.setMargins((int) marLeft, 0, (int) marRight, (int) getCardMarginBottom(item.isSelected()));
                mCardsContainer.addView(card, lp);
                count++;
            }
            // Only Fixed mode appends the total card, and it shows the size of the whole list, not
            // the number of cards drawn.
            if (showType == ShowType.Fixed) {
                switch (cardGameType) {
                    case LRS:
                    case SSWD:
//            LRS及SSWD不显示卡牌总数
                        break;
                    default:
                        View cardTotal = createCardTotalView(cardItems.size());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) itemWidth, (int) itemHeight);
                        // getVisibleCardCount counts the children that are VISIBLE now, so when
                        // every card is hidden the total card gets no overlap.
                        lp.setMargins(getVisibleCardCount() > 0 ? (int) getCardMarginLeft() : 0, 0, 0, 0);//总数卡牌的左边margin与正常卡牌一致
                        mCardsContainer.addView(cardTotal, lp);
                        break;
                }
            }
            // Hook for subclasses, run after the row is rebuilt; because it runs inside the
            // callback, it may also be deferred to a pre-draw.
            onCardChildAdded();
        });
    }

    /**
     * Counts children whose visibility is VISIBLE; GONE cards from a CardPlayView are not counted,
     * and the total card is counted once it has been added.
     */
    int getVisibleCardCount(){
        int result = 0;
        for (int i = 0; i < mCardsContainer.getChildCount(); i ++){
            View view = mCardsContainer.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) result ++;
        }
        return result;
    }

    /**
     * The new items join the held list, and setCardData sorts and redraws the whole list; with no
     * held list, a new ArrayList is started.
     */
    public void appendCardData(List<CardItem> cardItems){
        if (cardItems == null || cardItems.size() == 0) return;
        if (this.cardItems == null) this.cardItems = new ArrayList<>();
        this.cardItems.addAll(cardItems);
        setCardData(this.cardItems);
    }

    /**
     * Each given item removes at most one held item by id; the remaining items are deselected, and
     * the row is rebuilt only when at least one item remains.
     */
    public void removeCardData(List<CardItem> cardItems){
        if (cardItems == null || cardItems.size() == 0) return;
        for (CardItem item : cardItems){
            removeByCardId(item.id);
        }
        if (this.cardItems != null && this.cardItems.size() > 0){
            for (CardItem item : this.cardItems){
                item.setSelected(false);
            }
            setCardData(this.cardItems);
        }
    }

    /**
     * Example: held ids [a, null, b] and cardId c remove the null-id item, leaving [a, b]; cardId
     * a removes only the first a. Empty or null ids remove nothing.
     */
    private void removeByCardId(String cardId){
        if (cardItems == null || cardItems.size() == 0) return;
        if (TextUtils.isEmpty(cardId)) return;
//        优先移除给定id的卡牌，如未找到，则移除无id卡牌
        Iterator<CardItem> iterator = cardItems.iterator();
        boolean removed = false;
        while (iterator.hasNext()){
            CardItem item = iterator.next();
            if (cardId.equals(item.id)){
                iterator.remove();
                removed = true;
                break;
            }
        }
        if (!removed){
            Iterator<CardItem> iterator1 = cardItems.iterator();
            while (iterator1.hasNext()){
                CardItem item = iterator1.next();
                if (item.id == null){
                    iterator1.remove();
                    break;
                }
            }
        }
    }

    /**
     * Runs r once: the listener removes itself before running r, and returning true lets the
     * current frame draw.
     */
    private void doSomethingOnPreDraw(final View targetView, final Runnable r){
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                r.run();
                return true;
            }
        });
    }

    /**
     * Scroll needs no width and answers Integer.MAX_VALUE at once; when there is no width yet, the
     * count waits for the next pre-draw so that getWidth is set.
     */
    protected void calcMaxShowCount(MaxShowCountCallBack callBack){
        if (showType == ShowType.Scroll) {
            if (callBack != null) callBack.onMaxShowCount(Integer.MAX_VALUE);
            return;
        }
        if (getWidth() == 0){
            doSomethingOnPreDraw(this, () -> {
                int result = calcMaxShowCount(getWidth());
                if (callBack != null) callBack.onMaxShowCount(result);
            });
        }else {
            int result = calcMaxShowCount(getWidth());
            if (callBack != null) callBack.onMaxShowCount(result);
        }
    }

    private int calcMaxShowCount(int width){
        ULog.out("calcMaxShowCount.width=" + width);
        // Returns 0 when the width is unknown, narrower than one card, or when the card width is 0.
        // An overlay of 1 makes the float division give infinity, which casts to Integer.MAX_VALUE.
        if (width == 0 || width < itemWidth || itemWidth == 0) return 0;
        float margin = marginStart + marginEnd;
        ULog.out("calcMaxShowCount.margin=" + margin);
        // Example: width 1080, marginStart plus marginEnd 40, itemWidth 100 and overlayPercent 0.6
        // give (1040 - 100) / 40 = 23.5, truncated to 23. The first card takes its full width, and
        // each further step adds itemWidth times (1 - overlayPercent).
        int count = (int)(((int) (width - margin) - itemWidth) / (itemWidth * (1 - overlayPercent)));
        ULog.out("calcMaxShowCount.count=" + count);
        return  count;
    }

    /**
     * Stores the item in a tag so updateCardImageView and the click can read it back; the listener
     * is attached only when the click action is not None at creation.
     */
    protected View createCardView(CardItem item){
        if (item == null) return null;
        ImageView cardIw = new ImageView(getContext());
        cardIw.setScaleType(ImageView.ScaleType.FIT_XY);
        cardIw.setTag(R.id.card_tag_data, item);
        updateCardImageView(cardIw);
        if (clickAction != null && clickAction != ClickAction.None){
            cardIw.setOnClickListener( v -> {
                // The action is read at click time, so a later setClickAction between Pop and
                // Reverse takes effect on existing cards.
                ClickAction action = clickAction;
                switch (action){
                    case Pop:
                        // Pop changes a card only when uid is the current user according to
                        // LiveGameUtil.isSelf; the listener gets the card id and its new selected
                        // state.
                        if (LiveGameUtil.isSelf(uid)){
                            item.setSelected(!item.isSelected());
                            updateCardImageView(cardIw);
                            if (popupListener != null) popupListener.onCardPopup(item.id, item.isSelected());
                        }
                        break;
                    case Reverse:
                        // Only face-up cards, or any card in a CardDisplayView, can be flipped.
                        boolean canShow = canShowCard(item);
                        if (canShow) reverseCardView(cardIw, item);
                        break;
                }
            });
        }
        return cardIw;
    }

    private View createSSWDCardView(CardItem item){
        if (item == null) return null;
        View cardRoot = View.inflate(getContext(), R.layout.layout_card_sswd, null);
        ImageView cardIw = (ImageView)cardRoot.findViewById(R.id.iv_card);
        TextView keywordTv = (TextView)cardRoot.findViewById(R.id.tv_keyword);
        // Keyword size follows the card: 18 percent of itemWidth converted to dp.
        keywordTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UIUtil.getInstance().pxTodp(itemWidth) * 0.18f);
        keywordTv.setText(item.getKeyWord());
        boolean canShow = canShowCard(item);
        // The face shown here depends on canShowCard alone; the host-mic isShowed rule of
        // updateCardImageView is not applied.
        cardIw.setImageDrawable(canShow ? item.getFrontDrawable() : item.getBackDrawable());
        return cardRoot;
    }

    /**
     * Builds the count card: a stretched image with the number centred over it, bold, in
     * remainTextColor at remainTextSize pixels.
     */
    private View createCardTotalView(int cardNum){
        RelativeLayout root = new RelativeLayout(getContext());
        ImageView cardIv = new ImageView(getContext());
        cardIv.setImageResource(R.drawable.poker_remain);
        cardIv.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView numberTv = new TextView(getContext());
        numberTv.getPaint().setFakeBoldText(true);
        numberTv.setText(String.valueOf(cardNum));
        numberTv.setTextColor(remainTextColor);
        numberTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, remainTextSize);
        root.addView(cardIv, new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        root.addView(numberTv, lp);
        return root;
    }

    /**
     * Redraws one card from the CardItem in its tag and refreshes its lifted margin; views without
     * a CardItem tag are left as they are.
     */
    private void updateCardImageView(ImageView cardIw){
        if (cardIw == null) return;
        if (!(cardIw.getTag(R.id.card_tag_data) instanceof CardItem)) return;
        CardItem item = (CardItem) cardIw.getTag(R.id.card_tag_data);
        boolean canShow = canShowCard(item);
        switch (cardGameType) {
            case DDZ:
            case Custom:
                cardIw.setImageDrawable(canShow ? item.getFrontDrawable() : item.getBackDrawable());
                break;
            case LRS:
            case SSWD:
                // This local shadows the field: outside a CardPlayView, or off the host mic, it is
                // true and canShowCard alone decides.
                boolean isShowed = true;
                if (this instanceof CardPlayView){
//        主麦位时由isShowed决定是否显示卡牌正面
                    isShowed = LiveGameUtil.isHostMic(getContext()) ? this.isShowed : true;
                }
                if (canShow && isShowed) {
                    cardIw.setImageDrawable(item.getFrontDrawable());
                    if (cardGameType == CardGameType.LRS){
                        // Recording Front lets a later flip in reverseCardView start from the
                        // front face.
                        cardIw.setTag(R.id.card_tag_rotate_direction, RotateCardAnimation.Direction.Front);
                    }
                } else {
                    cardIw.setImageDrawable(item.getBackDrawable());
                }
                break;
            default:
                // Game types with no drawable rule only get a grey background.
                cardIw.setBackgroundColor(Color.GRAY);
                break;
        }
        LinearLayout.LayoutParams lp;
        // Layout params exist only once the card is in the container, so the first call from
        // createCardView skips this and setCardData sets the margin itself.
        if (cardIw.getLayoutParams() instanceof LinearLayout.LayoutParams){
            lp = (LinearLayout.LayoutParams) cardIw.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, (int) getCardMarginBottom(item.isSelected()));
            cardIw.setLayoutParams(lp);
        }
    }

    /**
     * Face-up rule shared by drawing, hiding and flipping: outside CardDisplayView, a card shows
     * its front only when its ShowType is Show.
     */
    private boolean canShowCard(CardItem item){
        if (this instanceof CardDisplayView) return true;//  展示模式下默认显示全部卡牌
        return item.getShowType() == CardItem.ShowType.Show;
    }

    /**
     * FixedAll spreads the cards over the inner width; the other modes overlap them by
     * overlayPercent of itemWidth.
     */
    private float getCardMarginLeft(){
        int totalCount = cardItems == null ? 0 : cardItems.size();
        if (totalCount > 0 && showType == ShowType.FixedAll){
            int widthForBox = getMeasuredWidth();
//        部分情况下初始化时调用getMeasuredWidth会出现宽度为0的情况，此时测量后再次获取
            if (widthForBox == 0){
                // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST with it
                // measures with no practical limit.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
                measure(widthMeasureSpec, widthMeasureSpec);
                widthForBox = getMeasuredWidth();
            }
            widthForBox -= getPaddingLeft() + getPaddingRight();
            float marLeft;
            // Example: inner width 1000 and five cards of 100 give (1000 - 500) / 5 = 100 between
            // cards; inner width 300 gives 300 / 5 - 100 = -40, an overlap of 40. In the overlap
            // branch, widthForBox / totalCount is integer division, so any fraction is dropped
            // before itemWidth is subtracted.
            float cardTotalWidth = itemWidth * totalCount;
            if (widthForBox > cardTotalWidth){
//          卡牌总宽度 < 容器宽度，平均分布
                marLeft = (widthForBox - cardTotalWidth) / totalCount;
            }else {
//          卡牌总宽度 >= 容器宽度，重叠分布
                marLeft = widthForBox / totalCount - itemWidth;
            }
            return marLeft;
        }else {
        // margin-left = itemWidth * -1.0 * overlayPercent
            return itemWidth * overlayPercent * -1.0f;
        }
    }

    /**
     * Example: itemHeight 200 and popPercent 0.3 lift a selected card by 60 pixels; unselected
     * cards, or any card when the action is not Pop, get 0.
     */
    private float getCardMarginBottom(boolean isSelected){
//        如果当前是可以执行弹出卡牌动画的点击事件，需要计算弹出卡牌marginBottom
        return clickAction == ClickAction.Pop && isSelected ? itemHeight * popPercent : 0;
    }

    /**
     * A Boolean running tag blocks a second flip until onAnimationEnd sets it back to null.
     */
    private void reverseCardView(ImageView cardView, CardItem item){
        if (item == null || cardView == null) return;
        Object tagValue = cardView.getTag(R.id.card_tag_rotate_anim_running);
        if (tagValue instanceof Boolean) return;
        RotateCardAnimation anim = new RotateCardAnimation();
        // The last recorded face, if any, is handed to the animation so the flip continues from
        // it.
        if (cardView.getTag(R.id.card_tag_rotate_direction) instanceof RotateCardAnimation.Direction){
            anim.setDirection((RotateCardAnimation.Direction) cardView.getTag(R.id.card_tag_rotate_direction));
        }
        // The flip length is fixed at 1000 ms here rather than taken from the static durations.
        anim.setDuration(1000L);
        anim.setCenter(itemWidth / 2, itemHeight / 2);
        // setFillAfter keeps the final transformation after the animation ends.
        anim.setFillAfter(true);
        cardView.setTag(R.id.card_tag_rotate_anim_running, true);
        anim.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                cardView.setTag(R.id.card_tag_rotate_anim_running, null);
            }
        });
        // At the face change the drawable swaps to the front or, for the other side, the help
        // drawable, and the new face is stored for the next flip.
        anim.setDirectionChange( direction -> {
            cardView.setTag(R.id.card_tag_rotate_direction, direction);
            cardView.setImageDrawable(direction == RotateCardAnimation.Direction.Front ? item.getFrontDrawable() : item.getHelpDrawable());
        });
        anim.reverse();
        cardView.startAnimation(anim);
    }

    protected void onCardChildAdded(){};

    /**
     * Returns the view's screen position, or a Loc with its fields left unset when v is null.
     */
    protected Loc getViewLocOnScreen(View v){
        Loc loc = new Loc();
        int[] location = new int[2];
        if (v != null){
            v.getLocationOnScreen(location);
            loc.x = location[0];
            loc.y = location[1];
        }
        return loc;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public LinearLayout getCardsContainer() {
        return mCardsContainer;
    }

    /**
     * null is stored as None.
     */
    public void setClickAction(ClickAction clickAction) {
        if (clickAction == null) this.clickAction = ClickAction.None;
        else this.clickAction = clickAction;
    }

    public ClickAction getClickAction() {
        return clickAction;
    }

    public float getOverlayPercent() {
        return overlayPercent;
    }

    public float getPopPercent() {
        return popPercent;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<CardItem> getCardItems() {
        return cardItems;
    }

    /**
     * Takes effect at the next setCardData; the scroll or plain wrapper picked at the first
     * pre-draw stays.
     */
    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /**
     * Must be set before calling setCardData with cards, which otherwise throws.
     */
    public void setCardGameType(CardGameType cardGameType) {
        this.cardGameType = cardGameType;
    }

    public CardGameType getCardGameType() {
        return cardGameType;
    }

    public CardPlayMethod getPlayMethod() {
        return playMethod;
    }

    public void setPlayMethod(CardPlayMethod playMethod) {
        this.playMethod = playMethod;
    }

    public CardPopupListener getPopupListener() {
        return popupListener;
    }

    public void setPopupListener(CardPopupListener popupListener) {
        this.popupListener = popupListener;
    }

    public boolean isShowed() {
        return isShowed;
    }

    /**
     * Read the next time card images are drawn; existing cards are not redrawn.
     */
    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    /**
     * Compared by LiveGameUtil.isSelf on each Pop click, so a change applies at once.
     */
    public void setUid(String uid){
        this.uid = uid;
    }

    /**
     * Receives the cap on cards computed by calcMaxShowCount, possibly at a later pre-draw.
     */
    protected interface MaxShowCountCallBack{
        void onMaxShowCount(int count);
    }

    /**
     * Called after each Pop click with the card id and whether that card is now selected.
     */
    public interface CardPopupListener{
        void onCardPopup(String id, boolean isPopuped);
    }
}
