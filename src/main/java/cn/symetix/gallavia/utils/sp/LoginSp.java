package cn.symetix.gallavia.utils.sp;

public class LoginSp {
}
