/*
 * Makes placeholder and error images for role avatars. Only icon_role_guard and icon_role_attack
 * count as role icons: buildCenteredRoleIcon scales one into a square bitmap the size of the frame
 * and centers it, and other resources are used as they are. setRolePlaceholder takes the frame
 * size from the ImageView, and faceLoadOptions sets the built icon as a Glide error image under a
 * circle crop. resolveRoleIconMaxPx caps the icon at 16dp in frames up to 24dp and at 36dp
 * otherwise, never wider than the frame.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.symetix.gallavia.R;

import com.bumptech.glide.request.RequestOptions;

/**
 * 角色占位头像：将角色角标按容器尺寸缩放后居中绘制。
 */
public final class GiftChallengeRoleAvatarHelper {

    /** 较大容器中角色角标的最大尺寸 */
    public static final int ROLE_ICON_DESIGN_DP = 36;

    /** 24dp 及以下容器中角色角标的最大尺寸 */
    public static final int ROLE_ICON_PANEL_DP = 16;

    /** 面板头像容器尺寸（无法测得宽度时的默认值） */
    public static final int PANEL_AVATAR_FRAME_DP = 24;

    private GiftChallengeRoleAvatarHelper() {
    }

    public static boolean isRoleIcon(int resId) {
        return resId == R.drawable.icon_role_guard || resId == R.drawable.icon_role_attack;
    }

    public static void setRolePlaceholder(ImageView imageView, int placeholderRes) {
        if (!isRoleIcon(placeholderRes)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        // The width alone sizes a square frame; the height is not consulted.
        int frameSize = resolveContainerPx(imageView);
        Drawable icon = buildCenteredRoleIcon(imageView.getContext(), placeholderRes, frameSize);
        if (icon != null) {
            imageView.setImageDrawable(icon);
        } else {
            imageView.setImageResource(placeholderRes);
        }
    }

    public static RequestOptions faceLoadOptions(Context context, int placeholderRes, int frameSizePx) {
        RequestOptions options = new RequestOptions().circleCrop();
        // If a role icon cannot be built, no error image is set.
        if (isRoleIcon(placeholderRes)) {
            Drawable icon = buildCenteredRoleIcon(context, placeholderRes, frameSizePx);
            if (icon != null) {
                options = options.error(icon);
            }
        } else {
            options = options.error(placeholderRes);
        }
        return options;
    }

    public static Drawable buildCenteredRoleIcon(Context context, int iconRes, int frameSizePx) {
        // Non-role ids and non-positive frames return the plain, unscaled drawable, which may be
        // null.
        if (!isRoleIcon(iconRes) || frameSizePx <= 0) {
            return ContextCompat.getDrawable(context, iconRes);
        }
        Drawable source = ContextCompat.getDrawable(context, iconRes);
        if (source == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(frameSizePx, frameSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Drawables without an intrinsic size report -1, so both sides are clamped to at least 1
        // before dividing.
        int intrinsicW = Math.max(1, source.getIntrinsicWidth());
        int intrinsicH = Math.max(1, source.getIntrinsicHeight());
        float iconMaxPx = resolveRoleIconMaxPx(context, frameSizePx);
        // The larger side is fitted to the cap, keeping the aspect ratio. E.g. a 174px frame (58dp
        // at density 3) with a 96x72 icon: cap 108px, scale 1.125, drawn at 108x81 with left 33
        // and top 46.
        float scale = Math.min(iconMaxPx / intrinsicW, iconMaxPx / intrinsicH);

        int dstW = Math.max(1, Math.round(intrinsicW * scale));
        int dstH = Math.max(1, Math.round(intrinsicH * scale));
        int left = (frameSizePx - dstW) / 2;
        int top = (frameSizePx - dstH) / 2;
        source.setBounds(left, top, left + dstW, top + dstH);
        source.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** 面板 24dp 用 16dp 角标；结果面板 58dp 用 36dp 设计尺寸 */
    public static int resolveRoleIconMaxPx(Context context, int containerPx) {
        int panelFrameDp = PANEL_AVATAR_FRAME_DP;
        // E.g. at density 2 the 24dp limit is 48px. A 40px frame gets min(32, 40) = 32px, a 30px
        // frame gets 30px, and a 116px frame gets min(72, 116) = 72px.
        if (containerPx > 0 && containerPx <= dp(context, panelFrameDp)) {
            return Math.min(dp(context, ROLE_ICON_PANEL_DP), containerPx);
        }
        return Math.min(dp(context, ROLE_ICON_DESIGN_DP), containerPx);
    }

    public static int resolveContainerPx(ImageView imageView) {
        int width = imageView.getWidth();
        if (width > 0) {
            return width;
        }
        // Only a positive layout width counts; MATCH_PARENT and WRAP_CONTENT are negative, so they
        // fall through to the 24dp default.
        if (imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0) {
            return imageView.getLayoutParams().width;
        }
        return dp(imageView.getContext(), PANEL_AVATAR_FRAME_DP);
    }

    public static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics()));
    }
}
