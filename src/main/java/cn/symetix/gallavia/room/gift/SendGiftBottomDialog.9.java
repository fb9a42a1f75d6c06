package cn.symetix.gallavia.room.gift;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Gift;

import java.util.ArrayList;
import java.util.List;

public class SendGiftBottomDialog implements View.OnClickListener {
    public static enum TabType {
        NULL,
        /**
         * 普通
         */
        Normal,
        /**
         * 用户礼物盒
         */
        Bag,
    }

    public static enum BoxType {
        // 入场礼物
        ENTRY,
        // 奖品礼物
        PRIZE;
    }
    public static enum AiBiGiftPayModel {
        Aibi("0"), Star("2");
        String key;

        AiBiGiftPayModel(String key) {
            this.key = key;
        }

        /**
         * A key that matches no model, including null, falls back to Aibi, so callers always get a
         * usable model.
         */
        public static AiBiGiftPayModel getModel(String key) {
            for (AiBiGiftPayModel model : AiBiGiftPayModel.values()) {
                if (model.key.equals(key)) {
                    return model;
                }
            }
            return AiBiGiftPayModel.Aibi;
        }
    }
    private FROM mFrom;
    private String tid;

    private TextView mGiftSendBtn;

    class TabGiftListInfo {
        int pos;
        String label;
        /**
         * Starts at position 0 with an empty gift list, so a new tab can be read before any gifts
         * are added.
         */
        int innerPosi = 0;
        List<Gift> gifts = new ArrayList<>();

        public TabGiftListInfo(int pos, String label) {
            this.pos = pos;
            this.label = label;
        }
    }
    private GiftSelectListener giftSelectListener;
    private boolean isJx;
    private String boxGameId;
    private String boxGiftType;
    private String boxGameGiftId;
    private String boxGameGiftIcon;
    private FragmentActivity mActivity;

    /**
     * Scales a width to the 375:60 banner ratio and truncates the result. For example, 750 gives
     * 120 and 360 gives 57 (from 57.6). A width of zero or less gives 0.
     */
    public int calcAdBannerHeight(int DpwithBase375) {
        if (DpwithBase375 <= 0) {
            return 0;
        }
        float bg_w = 375f; // 图片宽度
        float bg_h = 60f; // 图片高度
        return (int) (DpwithBase375 * bg_h / bg_w);
    }
    private BoxType boxType;
    private TabType currTabType;

    private AiBiGiftPayModel aiBiGiftPayModel;

    /**
     * With no selected gift in the current tab this returns before anything changes, so the pay
     * model is neither switched nor saved. The model is assigned first because the balance text
     * and the saved currency both read it.
     */
    private void aiBiGiftChangePay(AiBiGiftPayModel model, boolean sendGift) {
        Gift currGift = findSelectGift(currTabType);
        if (currGift == null) {
            return;
        }
        aiBiGiftPayModel = model;
        setBalanceTv(currGift.gifttype);
        ISp.BaseSp.getSp(KShareApplication.getInstance(), GiftSp.class).saveHasSelectCurrency(aiBiGiftPayModel.key);
        notifyData(TabType.Normal);
        if (!sendGift) {
            return;
        }
        // Sending reuses the send button's click path instead of a separate send routine.
        mGiftSendBtn.performClick();
    }

    public static class Builder {
        FragmentActivity mActivity;
        FROM from;
        Gift gift;
        String tid;
        String rid;
        String gifttype;
        String boxGameId;
        String boxGameGiftId;
        String boxGameGiftIcon;
        String boxGiftType;
        BoxType boxType;
        OnGiftSendSuccessListener sendSuccessListener;
        GiftSelectListener giftSelectListener;
        DialogStatusListener dialogStatusListener;
        OnUserClickListener onUserClickListener;
        /**
         * Defaults when no setter is called: normal sending, a count of 1, local dismiss on, and
         * cache use on.
         */
        SendGiftType sendGiftType = SendGiftType.NORMAL;
        int initGiftNum = 1;
        Theme theme;

        boolean useCache = true;
        private boolean localNeedDismiss = true;
        private boolean isJx = false;

        public Builder(FragmentActivity activity) {
            this.mActivity = activity;
        }

        public Builder setFrom(FROM from) {
            this.from = from;
            return this;
        }

        public Builder setGift(Gift gift) {
            this.gift = gift;
            return this;
        }

        public Builder setTid(String tid) {
            this.tid = tid;
            return this;
        }

        public Builder setRid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder setBoxGameId(String id) {
            this.boxGameId = id;
            return this;
        }
        public Builder setBoxGameGiftId(String id, String icon) {
            this.boxGameGiftId = id;
            this.boxGameGiftIcon = icon;
            return this;
        }
        public Builder setBoxType(BoxType type) {
            this.boxType = type;
            return this;
        }
        public Builder setOnGiftSendSuccessListener(OnGiftSendSuccessListener sendSuccessListener) {
            this.sendSuccessListener = sendSuccessListener;
            return this;
        }
        public Builder setGiftSelectListener(GiftSelectListener giftSelectListener) {
            this.giftSelectListener = giftSelectListener;
            return this;
        }

        public Builder setDialogStatusListener(DialogStatusListener dialogStatusListener) {
            this.dialogStatusListener = dialogStatusListener;
            return this;
        }

        public Builder setOnUserClickListener(OnUserClickListener onUserClickListener) {
            this.onUserClickListener = onUserClickListener;
            return this;
        }
        public Builder setSendGiftType(SendGiftType type) {
            this.sendGiftType = type;
            return this;
        }
        public Builder setBoxGiftType(String type) {
            this.boxGiftType = type;
            return this;
        }


        public Builder setTheme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder setInitGiftNum(int num) {
            this.initGiftNum = num;
            return this;
        }

        public Builder setLocalNeedDismiss(boolean needDismiss) {
            this.localNeedDismiss = needDismiss;
            return this;
        }

        /**
         * Sets useCache despite the method name.
         */
        public Builder setUserCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder setGifttype(String type) {
            this.gifttype = type;
            return this;
        }

        public Builder setJx(boolean isJx) {
            this.isJx = isJx;
            return this;
        }

        /**
         * The from value is required and checked before any other setting is copied, so a missing
         * from throws a RuntimeException and no dialog is returned. All setters run before init(),
         * so init() sees the final configuration.
         */
        public SendGiftBottomDialog build() {
            SendGiftBottomDialog dialog = new SendGiftBottomDialog();
            dialog.mActivity = this.mActivity;
            dialog.mFrom = this.from;
            if (from == null) {
                throw new RuntimeException("from is must have");
            }
            // PLAYER takes the tid, while ROOM, BOX_SETTING and WISH take the rid. NULL matches no
            // case, so neither id is set.
            switch (from) {
                case ROOM:
                    dialog.setRoomId(rid);
                    break;
                case PLAYER:
                    dialog.setTid(tid);
                    break;
                case BOX_SETTING:
                case WISH:
                    dialog.setRoomId(rid);
                    break;
            }
            dialog.setGiftType(gifttype);
            dialog.setOnGiftSendSuccessListener(sendSuccessListener);
            dialog.setGiftSelectListener(giftSelectListener);
            dialog.setDialogStatusListener(dialogStatusListener);
            dialog.setOnUserClickListener(onUserClickListener);

            // A missing gift is replaced by an empty Gift, so the dialog never holds a null gift
            // from the builder.
            dialog.setGift(null == this.gift ? new Gift() : this.gift);
            dialog.setBoxGameId(this.boxGameId);
            dialog.setBoxGiftType(this.boxGiftType);
            dialog.setBoxGameGiftId(this.boxGameGiftId, this.boxGameGiftIcon, boxGiftType);

            dialog.setBoxType(this.boxType);
            dialog.setSendGiftType(this.sendGiftType);
            dialog.setmSendGiftCount(this.initGiftNum);
            dialog.setmLocalNeedDismiss(this.localNeedDismiss);
            dialog.setmUseCache(this.useCache);

            dialog.setJx(this.isJx);


            // The theme is applied only when one was given; otherwise the dialog keeps its own
            // default.
            if (null != this.theme) {
                dialog.setTheme(this.theme);
            }

            dialog.init();
            return dialog;
        }
    }

    public static enum SendGiftType {
        /**
         * 普通赠送
         */
        NORMAL,
        /**
         * 提宝：提
         */
        TIBAO_TI,
        /**
         * 提宝：宝
         */
        TIBAO_BAO,
        /**
         * 救麦：救
         */
        SAVEMIC_SAVE,
        /**
         * 救麦：杀
         */
        SAVEMIC_KILL,
        /**
         * 礼物挑战赛
         */
        GIFT_CHALLENGE,
    }

    public static enum Theme {
        BLACK, WHITE
    };

    public static enum FROM {
        ROOM, PLAYER, BOX_SETTING, WISH, NULL,
    }

    public interface OnGiftSendSuccessListener {
        /**
         * 送礼结果通知
         *
         * @param sendSuccess 是否成功
         */
        void sendGiftSuccess(boolean sendSuccess);
    }

    public interface GiftSelectListener {
        /**
         * 礼物选择通知
         */
        void onSelect(Gift gift);
    }

    public interface DialogStatusListener {
        void onShow(int dialogHeight);

        void onDismiss();
    }

    private OnUserClickListener onUserClickListener;

    public class ContextStatus {
        public boolean Tag_Send_Gift_Abnormal_User_MicDown;
    }
}
