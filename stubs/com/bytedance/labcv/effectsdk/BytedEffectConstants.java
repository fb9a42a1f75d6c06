// Stand-in for the ByteDance effects SDK (com.bytedance.labcv.effectsdk, a licensed vendor AAR with native code, not served): its constants and face result types; no face is ever detected here.
package com.bytedance.labcv.effectsdk;

/** Constants of the effects engine. */
public class BytedEffectConstants {

    /** How a camera frame is turned relative to upright. */
    public enum Rotation {
        CLOCKWISE_ROTATE_0(0), CLOCKWISE_ROTATE_90(1), CLOCKWISE_ROTATE_180(2), CLOCKWISE_ROTATE_270(3);

        public final int id;

        Rotation(int id) {
            this.id = id;
        }
    }

    /** The kind of GL texture a frame is in. */
    public enum TextureFormat {
        Texure2D(0x0DE1), Texture_Oes(0x8D65);

        public final int id;

        TextureFormat(int id) {
            this.id = id;
        }
    }

    /** Touch gestures handed to effects. */
    public enum EventCode {
        TOUCH_BEGIN(0), TOUCH_MOVED(1), TOUCH_STATIONARY(2), TOUCH_ENDED(3), TOUCH_CANCELLED(4),
        TOUCH_PAN(5), TOUCH_ROTATE(6), TOUCH_SCALE(7), TOUCH_LONG_PRESS(8), TOUCH_DOUBLE_CLICK(9);

        public final int id;

        EventCode(int id) {
            this.id = id;
        }
    }
}
