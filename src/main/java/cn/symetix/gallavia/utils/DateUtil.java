package cn.symetix.gallavia.utils;

/** The same date helpers under this package's name (see com.garretra.kshare.utils.DateUtil). */
public class DateUtil extends com.garretra.kshare.utils.DateUtil {
}
