/*
 * Turns face-shaping settings into float values that are pushed to a FaceHelper under the keys
 * "f0" to "f4". setFacePosition maps a slider value linearly onto either "f0" or "f2", while
 * setFaceShape maps stored eye and chin levels (0–5) through fixed tables. Both methods share
 * mLastF0 and mLastF2, so the order of calls matters: an EYES change reuses whatever face values
 * were last set by a Cheek, Jaw or CHIN call instead of the chin table.
 */
package gallavia.cn.egl_test;

import android.text.TextUtils;

import com.gallavia.faceu.FaceHelper;

/**
 * <p>
 * Describe:描述 美颜设置
 * </p>
 */

public class BeautyConfig {

    private static final String TAG = "BeautyConfig";

    // 定义脸型
    public enum BeautyPositionType {
        Cheek, Jaw
    }


    private final static float maxF0 = 0.850f;
    private final static float maxF2 = 1.200f;

    /**
     * -1 means "not set yet"; setFaceShape checks for a value above 0 before reusing these.
     */
    private float mLastF0 = -1;
    private float mLastF2 = -1;

    private int mEyesLevel = 0;
    private int mChinLevel = 0;


    // 设置脸型
    public void setFacePosition(BeautyPositionType type, int value, FaceHelper mFaceHelper) {
        float f0 = 0;
        float f2 = 0;
        String key = null;

        switch (type) {
            case Cheek: {
                key = "f0";
                // The value decreases as the slider rises; value 50 gives 0.99 - 0.07 = 0.92, and
                // value 100 gives about 0.85.
                mLastF0 = f0 = (float) (0.99 - 0.0013999997f * value);
            }
            break;
            case Jaw: {
                key = "f2";
                // The value grows with the slider; value 50 gives 0.99 + 0.105 = 1.095, and value
                // 100 gives about 1.20.
                mLastF2 = f2 = (float) (0.99 + 0.0021000006f * value);
            }
            break;
        }

        if (!TextUtils.isEmpty(key)) {
            // Only the key that changed is sent, while "f1" and "f3" are reset to 0.99 on every
            // call.
            mFaceHelper.setBeauty(key, key.equals("f0")? f0: f2);
            mFaceHelper.setBeauty("f1", 0.99f);
            mFaceHelper.setBeauty("f3", 0.99f);
        }
    }

    // 设置脸型
    public enum BeautyShapeType {
        EYES,                            // 大眼
        CHIN                            // 瘦脸
    }

    //由于f0,f2存在冲突的情况，修改添加逻辑控制：
    //1）非瘦脸设置时，取上次的瘦脸参数进行设置；
    //2）瘦脸设置时，记录当前的瘦脸参数；
    public void setFaceShape(BeautyShapeType type, int value, FaceHelper mFaceHelper) {

        // Each level is kept across calls, so changing one shape re-sends the other's last level;
        // out-of-range values are stored unchecked.
        if (type == BeautyShapeType.EYES) {
            mEyesLevel = value;
        }
        if (type == BeautyShapeType.CHIN) {
            mChinLevel = value;
        }

        // 眼睛的等级为 0 - 5 （0 为关闭）
        float f4 = 0;
        // Levels outside 0–5 match no case and leave f4 at 0, the same as level 0.
        switch (mEyesLevel) {
            case 0:                        // 关闭
                f4 = 0.0f;
                break;
            case 1:
                f4 = 0.03f;
                break;
            case 2:
                f4 = 0.06f;
                break;
            case 3:
                f4 = 0.09f;
                break;
            case 4:
                f4 = 0.12f;
                break;
            case 5:
                f4 = 0.15f;
                break;
        }

        // Chin levels outside 0–5 fall into the default case and give 0.99/0.99, the same as 0.
        float f2;
        float f0 = 0.99f;
        // 瘦脸的等级为 0 - 5 （0 为关闭）
        switch (mChinLevel) {
            case 1:
                f0 = 0.99f;
                f2 = 1.05f;
                break;
            case 2:
                f0 = 0.95f;
                f2 = 1.05f;
                break;
            case 3:
                f0 = 0.95f;
                f2 = 1.10f;
                break;
            case 0:                     //关闭
            default:
                f0 = 0.99f;
                f2 = 0.99f;
                break;
            case 4:
                f0 = 0.93f;
                f2 = 1.10f;
                break;
            case 5:
                f0 = 0.93f;
                f2 = 1.150f;
                break;
        }
        //大眼、瘦脸关联
        if(type != BeautyShapeType.CHIN) {
            // For example, after setFacePosition(Cheek, 50) then setFaceShape(EYES, 2), f0 stays
            // at 0.92 rather than the table's value for the chin level.
            if (mLastF0 > 0) {//上次的瘦脸参数
                f0 = mLastF0;
            }
            if (mLastF2 > 0) {//上次的瘦脸参数
                f2 = mLastF2;
            }
        }
        //记录当前瘦脸参数
        if(type == BeautyShapeType.CHIN) {
            // Only a CHIN call overwrites the remembered values, replacing any slider value set
            // through setFacePosition.
            mLastF0 = f0;
            mLastF2 = f2;
        }

        // Every call re-sends all five keys, so each one reflects the combined state.
        mFaceHelper.setBeauty("f0", f0);
        mFaceHelper.setBeauty("f1", 0.99f);
        mFaceHelper.setBeauty("f2", f2);
        mFaceHelper.setBeauty("f3", 0.99f);
        mFaceHelper.setBeauty("f4", f4);
    }
}
