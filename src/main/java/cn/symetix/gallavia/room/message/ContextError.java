/*
 * Maps the integer error codes used by room messages to Chinese text that can be shown to the
 * user. The codes sit in one static HashMap, filled once when the class loads, and getErrorString
 * reads it. Named constants and bare numbers share one key space, so User_MUTED and the literal
 * 503 are the same entry. Codes that are not in the map, such as Err_Privacy (643), fall back to a
 * generic text that includes the number.
 */
package cn.symetix.gallavia.room.message;

import java.util.HashMap;
import java.util.Map;

public class ContextError
{
    
    public static final int NoError = 0;
    public static final int SocketClosed = 100404;  // 断开
    public static final int SocketException = 100405; // 断开连接
    
    public static final int Room_PassWord = 509; // 密码不对

	public static final int E_PARAM_MISSING = 550;	//	550 必填的参数缺失
	public static final int E_WRONG_ROOM_TYPE = 551;	//551 房间类型不正确
	public static final int E_USER_NOT_ON_MIC = 552;	//552 用户不在麦上
	public static final int E_ALREADY_JOIN_MIC = 553;	//553 不能重复申请连麦

	public static final int	REQ_MIC_Twice		= 529;
	/**
	 * This text is not in errorDict: getErrorString(529) returns the map entry for 529 instead.
	 */
	public static final String REQ_MIC_TWICE_MSG = "不能重复排麦";
	
	public static final int Err_Privacy = 643;
	public static final int Err_Black_List = 603;
	
	public static final int CHAT_FREQUENCY = 541; // 聊天频率太快
    public static final int Room_MUTED = 533; //房间被封
    public static final int Server_Closed = 534; //后台服务繁忙
    public static final int User_Join_Twice = 535; //不能登录不同设备

    public static final int User_MUTED = 503; //该用户被禁言

    
    /**
     * Keyed by error code. Only the static block below fills it, so every lookup sees the map it
     * leaves behind.
     */
    public static final Map<Integer, String> errorDict = new HashMap<Integer, String>();
    
    static
    {
        // The order of these put calls matters, because a later put for the same key replaces the
        // earlier text.
        errorDict.put(SocketException, "网络异常");
        errorDict.put(SocketClosed, "网络异常(关闭)");
        errorDict.put(500, "校验码错误");
        errorDict.put(501, "该房间不存在");
        errorDict.put(502, "该用户已被拉黑");
        errorDict.put(503, "管理员不让你玩了，一会儿再来吧。");
        errorDict.put(504, "进入房间失败");
        errorDict.put(505, "该用户不存在");
        errorDict.put(506, "没有权利进行此操作");
        errorDict.put(507, "用户不在指定的房间中");
        errorDict.put(508, "该用户不在线");
        errorDict.put(509, "您输入的密码错误！");
        errorDict.put(510, "同一用户不能两次进入同一个房间");
        errorDict.put(511, "私聊或者送礼物的时候必须指定对象");
        errorDict.put(512, "内容不能为空");
        errorDict.put(513, "内容太多");
        errorDict.put(514, "房间已满");
        errorDict.put(515, "两次操作不是同一个用户");
        errorDict.put(516, "排麦列表已满");
        errorDict.put(517, "用户已不在排麦列表中");
        errorDict.put(518, "该伴奏信息有误，请重新下载");
        errorDict.put(519, "麦上有人时才能申请连麦");
        errorDict.put(520, "该礼物已经不存在了");
        errorDict.put(521, "爱币余额不足");
        errorDict.put(522, "写入礼物记录失败");
        errorDict.put(523, "不允许匿名用户使用");
        errorDict.put(524, "麦上用户不允许更改伴奏");
        errorDict.put(525, "管理员不允许排麦");
        errorDict.put(526, "管理员不在，不能点歌");
        errorDict.put(527, "礼物数不正确");
        errorDict.put(528, "管理员调整mic的位置不正确");
        errorDict.put(529, "唱完才能再点歌");
        errorDict.put(530, "系统错误");
        errorDict.put(531, "不认识的媒体类型");
        errorDict.put(532, "下麦异常（micid为空）");
        errorDict.put(Room_MUTED, "房间被封，无法进入");
        errorDict.put(Server_Closed, "后台服务繁忙，请稍后再试");
        errorDict.put(User_Join_Twice, "您的账号在其他设备登录了");
        
        errorDict.put(CHAT_FREQUENCY, "聊天频率太快，等等再发吧");
        errorDict.put(544, "用户等级太低不允许发言");
        errorDict.put(542, "未知的媒体类型，现在仅支持audio和video");
        errorDict.put(543, "不允许排视频麦");
        errorDict.put(Err_Black_List, "我在TA的黑名单里面");
        errorDict.put(604, "TA在我的黑名单里面");
        errorDict.put(E_PARAM_MISSING, "必填的参数没有");
        errorDict.put(E_WRONG_ROOM_TYPE, "房间类型不正确");
        errorDict.put(E_USER_NOT_ON_MIC, "用户不在麦上");
        errorDict.put(E_ALREADY_JOIN_MIC, "不能重复申请连麦");
        
        // 比赛
        errorDict.put(558, "正在PK中,请稍后尝试");
        
        // game
        errorDict.put(564, "输入不合法");
        errorDict.put(565, "游戏没有开始");
        errorDict.put(566, "游戏玩家人数不够");
        errorDict.put(567, "游戏玩家人数超过限制");
        errorDict.put(568, "牌数不够");

        errorDict.put(E_PARAM_MISSING, "参数错误");
        errorDict.put(E_WRONG_ROOM_TYPE, "房间类型不正确");
        errorDict.put(E_USER_NOT_ON_MIC, "用户不在麦上");
        errorDict.put(E_ALREADY_JOIN_MIC, "不能重复申请连麦");
        errorDict.put(599, "网络异常");
        errorDict.put(1000, "内部错误");
        errorDict.put(615, "该房间不存在");
    }
    
    
    public static String getErrorString(int errcode) {
        // NoError returns the empty string before any lookup, so code 0 never reaches the
        // unknown-code fallback.
        if (errcode == NoError)
            return "";
        
        String ret = errorDict.get(errcode);
        if (ret == null)
        {
            // Any code missing from the map gets this fallback with the number appended; for
            // example 999 gives "未知错误, 999".
            ret = "未知错误, " + errcode;
        }
        
        return ret;
    }
}
