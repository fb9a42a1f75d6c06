/*
 * Holds the app's custom permission names as string constants, grouped under a nested permission
 * class.
 */
package cn.symetix.gallavia;

public final class Manifest {
	public static final class permission {
		public static final String ZENRODOR_RECEIVE = "cn.symetix.gallavia.permission.ZENRODOR_RECEIVE";
		public static final String MIPUSH_RECEIVE = "cn.symetix.gallavia.permission.MIPUSH_RECEIVE";
		public static final String PROCESS_PUSH_MSG = "cn.symetix.gallavia.permission.PROCESS_PUSH_MSG";
	}
}
