package cn.symetix.gallavia.room.agora.utils;

/**
 * Number helpers for the RTC engine, which takes user ids as int.
 */
public class IntegerUtils {

    /**
     * The uid string read as an unsigned 32-bit number (so ids above Integer.MAX_VALUE wrap to
     * negative ints, as the engine expects); 0 for an empty or non-numeric string.
     */
    public static int parseUnsignedInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseUnsignedInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
