package cn.symetix.gallavia.utils.sp;

public class RecentContactUserSp {
}
