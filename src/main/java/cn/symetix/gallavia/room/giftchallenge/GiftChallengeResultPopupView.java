/*
 * Draws the result card for a gift challenge as three columns: guard, challenger and attack. The
 * constructor inflates the layout and keeps references to the card, its edge lines, the title and
 * each column. bind picks the success or fail look, fills each column through bindRoleColumn and
 * raises the challenger column. bindRoleColumn picks a user per slot from UserLookup or a
 * fallback, then fills name, action, score and avatar; loadFace and setVacantAvatar draw images
 * through GiftChallengeRoleAvatarHelper. bind resets every value it sets, so it can be called
 * again to redraw.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.GlideApp;

public class GiftChallengeResultPopupView extends FrameLayout {

    /**
     * Supplied by the caller to turn a slot uid into a User; returning null makes the column use
     * its fallback user or the slot's own nickname.
     */
    public interface UserLookup {
        User findUserByUid(int uid);
    }

    /** 头像尺寸 58dp（外加 2dp 环） */
    private static final int AVATAR_SIZE_DP = 58;

    /** 挑战者（携礼者）列抬升 6dp */
    private static final int CHALLENGER_LIFT_DP = 6;

    /** 角标侧翼线：0 镇守、1 攻击、2 失败 */
    private static final int WING_GUARD = 0;
    private static final int WING_ATTACK = 1;
    private static final int WING_FAIL = 2;

    /**
     * Banner text colors. The guard color is used for the guard column and for the challenger on
     * success, the fail color for the challenger on failure, and the attack color for the attack
     * column.
     */
    private static final int COLOR_GUARD = 0xFFD79A1F;
    private static final int COLOR_CHALLENGER_FAIL = 0xFF2A2A2A;
    private static final int COLOR_ATTACK = 0xFF8C5BFF;

    private LinearLayout layoutPopupCard;
    private View viewTopLine;
    private View viewBottomLine;
    private TextView tvPopupTitle;
    private View columnGuard;
    private View columnChallenger;
    private View columnAttack;

    public GiftChallengeResultPopupView(Context context) {
        super(context);
        // Lets content drawn past this frame's bounds or padding show instead of being cut off.
        setClipChildren(false);
        setClipToPadding(false);
        // Inflated into this frame, so the lookups below search its children; any of them is null
        // if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.layout_gift_challenge_result_popup, this, true);
        layoutPopupCard = findViewById(R.id.layout_popup_card);
        viewTopLine = findViewById(R.id.view_top_line);
        viewBottomLine = findViewById(R.id.view_bottom_line);
        tvPopupTitle = findViewById(R.id.tv_popup_title);
        columnGuard = findViewById(R.id.column_guard);
        columnChallenger = findViewById(R.id.column_challenger);
        columnAttack = findViewById(R.id.column_attack);
    }

    public void bind(boolean challengeSuccess, GiftChallengeCampHelper.ResultRoles roles, User attackUser, UserLookup userLookup) {
        // Without the card nothing is styled, and bind returns before touching any column.
        if (layoutPopupCard == null) {
            return;
        }

        // challengeSuccess picks one of two drawables for the card, both edge lines and the title,
        // so all four switch together.
        layoutPopupCard.setBackgroundResource(challengeSuccess
                ? R.drawable.gift_challenge_result_popup_bg_success
                : R.drawable.gift_challenge_result_popup_bg_fail);

        int edgeLine = challengeSuccess
                ? R.drawable.gift_challenge_result_edge_line_success
                : R.drawable.gift_challenge_result_edge_line_fail;
        if (viewTopLine != null) {
            viewTopLine.setBackgroundResource(edgeLine);
        }
        if (viewBottomLine != null) {
            viewBottomLine.setBackgroundResource(edgeLine);
        }

        tvPopupTitle.setBackgroundResource(challengeSuccess
                ? R.drawable.gift_challenge_result_title_bg_success
                : R.drawable.gift_challenge_result_title_bg_fail);
        tvPopupTitle.setText(challengeSuccess
                ? R.string.gift_challenge_result_success_title
                : R.string.gift_challenge_result_fail_title);

        // The guard column has no fallback user and uses the guard role icon as its empty avatar.
        bindRoleColumn(columnGuard,
                R.string.gift_challenge_role_guard,
                R.drawable.gift_challenge_avatar_ring_guard,
                R.drawable.gift_challenge_result_role_banner_guard,
                COLOR_GUARD,
                R.string.gift_challenge_action_guard,
                R.string.gift_challenge_score_format,
                roles.guard,
                userLookup,
                null,
                R.drawable.icon_role_guard,
                WING_GUARD);

        // When the challenger slot has no uid, the attack user's numeric mUid is written into it,
        // e.g. uid 0 with mUid 123 becomes 123, so the lookup in bindRoleColumn can find that
        // user. This changes the caller's roles object, and a non-numeric mUid leaves the uid
        // unchanged.
        if (roles.challenger.uid <= 0 && attackUser != null && !TextUtils.isEmpty(attackUser.mUid)) {
            try {
                roles.challenger.uid = Integer.parseInt(attackUser.mUid);
            } catch (NumberFormatException ignored) {
            }
        }

        // On success the challenger takes the guard ring, banner, color and wing; on failure it
        // takes its own ring and banner with the fail color and wing. In both cases attackUser is
        // its fallback and default_ovaled its empty avatar.
        if (challengeSuccess) {
            bindRoleColumn(columnChallenger,
                    R.string.gift_challenge_role_challenger,
                    R.drawable.gift_challenge_avatar_ring_guard,
                    R.drawable.gift_challenge_result_role_banner_guard,
                    COLOR_GUARD,
                    R.string.gift_challenge_action_received,
                    R.string.gift_challenge_score_format,
                    roles.challenger,
                    userLookup,
                    attackUser,
                    R.drawable.default_ovaled,
                    WING_GUARD);
        } else {
            bindRoleColumn(columnChallenger,
                    R.string.gift_challenge_role_challenger,
                    R.drawable.gift_challenge_avatar_ring_challenger,
                    R.drawable.gift_challenge_result_role_banner_challenger,
                    COLOR_CHALLENGER_FAIL,
                    R.string.gift_challenge_action_received,
                    R.string.gift_challenge_score_format,
                    roles.challenger,
                    userLookup,
                    attackUser,
                    R.drawable.default_ovaled,
                    WING_FAIL);
        }

        // The attack column mirrors the guard column, using the attack resources, color and wing.
        bindRoleColumn(columnAttack,
                R.string.gift_challenge_role_attack,
                R.drawable.gift_challenge_avatar_ring_attack,
                R.drawable.gift_challenge_result_role_banner_attack,
                COLOR_ATTACK,
                R.string.gift_challenge_action_attack,
                R.string.gift_challenge_score_format,
                roles.attack,
                userLookup,
                null,
                R.drawable.icon_role_attack,
                WING_ATTACK);

        applyChallengerColumnLift();
    }

    private void bindRoleColumn(View column,
                                int roleTextRes,
                                int ringRes,
                                int bannerRes,
                                int bannerTextColor,
                                int actionTextRes,
                                int scoreFormatRes,
                                GiftChallengeCampHelper.RoleSlot slot,
                                UserLookup localLookup,
                                User fallbackUser,
                                int defaultAvatarRes,
                                int wingStyle) {
        // A missing column or slot skips only that column.
        if (column == null || slot == null) {
            return;
        }

        applyRoleWingStyle(column, wingStyle);

        View avatarWrap = column.findViewById(R.id.layout_avatar_wrap);
        ImageView ivAvatar = column.findViewById(R.id.iv_avatar);
        TextView tvRole = column.findViewById(R.id.tv_role);
        TextView tvNickname = column.findViewById(R.id.tv_nickname);
        TextView tvAction = column.findViewById(R.id.tv_action);
        TextView tvScore = column.findViewById(R.id.tv_score);

        // The ring is the wrap's background, and 2dp of padding on each side lets it show around
        // the avatar (6px at density 3).
        if (avatarWrap != null) {
            avatarWrap.setBackgroundResource(ringRes);
            int insetDp = 2;
            int insetPx = dp(insetDp);
            avatarWrap.setPadding(insetPx, insetPx, insetPx, insetPx);
        }
        if (tvRole != null) {
            tvRole.setText(roleTextRes);
            tvRole.setBackgroundResource(bannerRes);
            tvRole.setTextColor(bannerTextColor);
        }

        // The lookup runs only for a positive uid; if it finds nobody, fallbackUser is used, which
        // is null for the guard and attack columns.
        User displayUser = null;
        if (slot.uid > 0 && localLookup != null) {
            displayUser = localLookup.findUserByUid(slot.uid);
        }
        if (displayUser == null) {
            displayUser = fallbackUser;
        }

        // Name order: the display user's nickname, then the slot's nickname, then the vacant-seat
        // text.
        if (tvNickname != null) {
            if (displayUser != null && !TextUtils.isEmpty(displayUser.mNickname)) {
                tvNickname.setText(displayUser.mNickname);
            } else if (!TextUtils.isEmpty(slot.nickname)) {
                tvNickname.setText(slot.nickname);
            } else {
                tvNickname.setText(R.string.gift_challenge_vacant_seat);
            }
        }

        if (tvAction != null) {
            tvAction.setText(getContext().getString(actionTextRes));
        }
        if (tvScore != null) {
            // Negative scores display as 0, e.g. -5 is formatted as 0.
            int score = Math.max(0, slot.score);
            tvScore.setText(getContext().getString(scoreFormatRes, score));
        }

        // Avatar order: the display user's face via loadFace, else a face URL built from the slot
        // uid alone, else the vacant placeholder. Glide loads use a circle crop, with the
        // placeholder (role icons centered in a 58dp frame) as the error image.
        if (ivAvatar != null) {
            if (displayUser != null) {
                loadFace(ivAvatar, displayUser, defaultAvatarRes);
            } else if (slot.uid > 0) {
                String face = User.getFace(String.valueOf(slot.uid), User.FACE_SIZE.SIM);
                GlideApp.with(getContext())
                        .load(face)
                        .apply(GiftChallengeRoleAvatarHelper.faceLoadOptions(getContext(), defaultAvatarRes, dp(AVATAR_SIZE_DP)))
                        .into(ivAvatar);
            } else {
                setVacantAvatar(ivAvatar, defaultAvatarRes);
            }
        }
    }

    private void applyChallengerColumnLift() {
        if (columnChallenger != null) {
            // Sets absolute offsets, challenger up 6dp and the others at 0, so repeated binds
            // never stack.
            columnChallenger.setTranslationY(-dp(CHALLENGER_LIFT_DP));
        }
        if (columnGuard != null) {
            columnGuard.setTranslationY(0);
        }
        if (columnAttack != null) {
            columnAttack.setTranslationY(0);
        }
    }

    private void applyRoleWingStyle(View column, int wingStyle) {
        View roleRow = column.findViewById(R.id.layout_role_row);
        if (roleRow == null) {
            return;
        }
        int lineRes;
        // Any style other than attack or fail falls back to the guard wing.
        switch (wingStyle) {
            case WING_ATTACK:
                lineRes = R.drawable.gift_challenge_role_wing_attack;
                break;
            case WING_FAIL:
                lineRes = R.drawable.gift_challenge_role_wing_fail;
                break;
            case WING_GUARD:
            default:
                lineRes = R.drawable.gift_challenge_role_wing_guard;
                break;
        }
        ImageView wingLeft = roleRow.findViewById(R.id.iv_role_wing_left);
        ImageView wingRight = roleRow.findViewById(R.id.iv_role_wing_right);
        if (wingLeft != null) {
            wingLeft.setImageResource(lineRes);
        }
        if (wingRight != null) {
            wingRight.setImageResource(lineRes);
        }
    }

    private void loadFace(ImageView imageView, User user, int defaultAvatarRes) {
        // An empty face URL goes straight to the placeholder and starts no Glide load.
        String face = user.getFace(User.FACE_SIZE.SIM);
        if (!TextUtils.isEmpty(face)) {
            GlideApp.with(getContext())
                    .load(face)
                    .apply(GiftChallengeRoleAvatarHelper.faceLoadOptions(getContext(), defaultAvatarRes, dp(AVATAR_SIZE_DP)))
                    .into(imageView);
        } else {
            setVacantAvatar(imageView, defaultAvatarRes);
        }
    }

    /**
     * 占位图置于 58dp 头像区域内：icon_role_* 按该区域居中绘制；其他占位图交由 setRolePlaceholder 处理。
     */
    private void setVacantAvatar(ImageView imageView, int placeholderRes) {
        // Here role icons use a fixed 58dp frame rather than the measured size setRolePlaceholder
        // uses; if building returns null, setRolePlaceholder takes over.
        if (GiftChallengeRoleAvatarHelper.isRoleIcon(placeholderRes)) {
            Drawable icon = GiftChallengeRoleAvatarHelper.buildCenteredRoleIcon(getContext(), placeholderRes, dp(AVATAR_SIZE_DP));
            if (icon != null) {
                imageView.setImageDrawable(icon);
                return;
            }
        }
        GiftChallengeRoleAvatarHelper.setRolePlaceholder(imageView, placeholderRes);
    }

    /**
     * Rounds to whole pixels: at density 2.5, 6dp is 15px and 58dp is 145px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                getResources().getDisplayMetrics()));
    }
}
