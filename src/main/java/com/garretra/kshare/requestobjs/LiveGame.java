/*
 * Turns a live-room game JSON message into typed objects, one holder class per game kind, all
 * under LiveGame. parseLiveGame reads "type" and "ver", then builds a fresh Data subclass for that
 * type and passes it the "data" object. Each subclass's parseData first runs Data.parseData for
 * the shared status, begintime and escaped fields, then reads its own keys. For the gift challenge
 * type it also reads challenge_mode, challenge, gift and rank_url at the top level of the message,
 * into the same DataGiftChallenge that "data" filled if there was one. Nested JSON that must
 * survive serialization is kept as strings and parsed again on demand.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import com.google.gson.annotations.Expose;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGame implements Serializable {
    /**
     * Set only when the message has a "type" key, so a later message without one keeps the old
     * value; the switch in parseLiveGame uses it to pick which data field below to fill.
     */
    public LiveGameMessage.GameType gameType;
    public int ver;
    /**
     * Each parseLiveGame call replaces at most the one data field that matches gameType; the other
     * data fields keep whatever an earlier call put there.
     */
    public DataMatch dataMatch;
    public DataBox dataBox;
    public DataTb dataTb;
    public DataBM dataBm;
    public DataGuess dataGuess;
    public CardGameMessage.DataCard dataCard;
    public DataGiftChallenge dataGiftChallenge; // 闯关模式

    /**
     * Base for every game's data; holds the fields that all game messages share and that each
     * subclass's parseData fills first through super.parseData.
     */
    public static class Data implements Serializable {
        public enum STATUS {
            INIT("init"), RUNNING("running"), CLOSE("close"), STOP("stop"), OPEN("open"),
            OTHER("");
            private String status;

            private STATUS(String status) {
                this.status = status;
            }

            /**
             * Matches case-insensitively against each constant's wire string, e.g. "Running" gives
             * RUNNING. A null or unknown value such as "paused" falls through to OTHER, because
             * equalsIgnoreCase(null) is false.
             */
            public static STATUS parse(String status) {
                STATUS[] types = STATUS.values();
                for (STATUS type : types) {
                    if (type.status.equalsIgnoreCase(status))
                        return type;
                }
                return STATUS.OTHER;
            }
        }

        public STATUS status;
        public int begintime;
        public int escaped;

        /**
         * Starts as OTHER so status is never null, even before any message has been parsed.
         */
        public Data() {
            status = STATUS.OTHER;
        }

        /**
         * Each key is written only when present, so a partial update leaves earlier values alone;
         * optInt gives 0 when the value exists but is not a number.
         */
        public void parseData(JSONObject jp) {
            if (jp == null)
                return;
            if (jp.has("status")) {
                status = STATUS.parse(jp.optString("status"));
            }
            if (jp.has("begintime")) {
                begintime = jp.optInt("begintime");
            }
            if (jp.has("escaped")) {
                escaped = jp.optInt("escaped");
            }
        }
    }

    public static class DataMatch extends Data implements Serializable {
        public DataMatch() {

        }

        /**
         * Adds no fields of its own; after the null check it reads exactly what Data reads.
         */
        public void parseData(JSONObject jp) {
            if (jp == null)
                return;
            super.parseData(jp);
        }
    }

    /**
     * box game data.
     */
    public static class DataBox extends Data implements Serializable, Cloneable {
        public static final int VERSION = 1;

        public String gameid;
        public String gifttype;
        public String entrygift;
        public String entryicon;
        public int giftcount;
        public String rid;
        public int count;
        public String prize;
        public int prizemoney;
        public int prizecount;
        public String prizeicon;
        public String grandprize;
        public int grandmoney;
        public String grandicon;
        public int playway;
        public String anchor;

        public String entrygiftcicon;
        public String oddsurl;
        public String resulturl;

        /**
         * Stays null unless result.participant is a non-empty array; an empty array does not reset
         * it.
         */
        public List<String> participantIds;// 参与奖
        public List<User> prizeUsers; // 开奖结果
        public User grandUser;

        public DataBox() {

        }

        /**
         * Unlike the base class, most keys here are read without a has() check, so a message
         * missing a key resets that field: gameid to "1", gifttype to "0", ints to 0 and plain
         * strings to "" (optString's default).
         */
        public void parseData(JSONObject jp) {
            if (jp == null)
                return;
            super.parseData(jp);
            gameid = jp.optString("gameid", "1");
            gifttype = jp.optString("gifttype", "0");
            entrygift = jp.optString("entrygift");
            entryicon = jp.optString("entryicon");
            giftcount = jp.optInt("giftcount", 0);
            count = jp.optInt("count", 0);
            prize = jp.optString("prize");
            prizemoney = jp.optInt("prizemoney", 0);
            prizecount = jp.optInt("prizecount", 0);
            prizeicon = jp.optString("prizeicon");
            grandprize = jp.optString("grandprize");
            grandmoney = jp.optInt("grandmoney", 0);
            grandicon = jp.optString("grandicon");
            playway = jp.optInt("playway", 0);
            anchor = jp.optString("anchor");
            entrygiftcicon = jp.optString("entrygiftcicon");
            oddsurl = jp.optString("oddsurl");
            resulturl = jp.optString("resulturl");
            // The result lists are built only from non-empty arrays; otherwise they keep their
            // previous values, which are null on the fresh instance parseLiveGame creates.
            if (jp.has("result")) {
                JSONObject jo = jp.optJSONObject("result");
                if (jo != null) {
                    if (jo.has("participant")) {
                        JSONArray arr = jo.optJSONArray("participant");
                        if (arr != null && arr.length() > 0) {
                            participantIds = new ArrayList<String>();
                            for (int i = 0; i < arr.length(); i++) {
                                String uid = arr.optString(i);
                                participantIds.add(uid);
                            }
                        }
                    }
                    if (jo.has("prize")) {
                        JSONArray arr = jo.optJSONArray("prize");
                        if (arr != null && arr.length() > 0) {
                            prizeUsers = new ArrayList<User>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.optJSONObject(i);
                                User user = new User();
                                user.parseUser(o);
                                prizeUsers.add(user);
                            }
                        }
                    }
                    // A User is created whenever the key exists, even if its value is not a JSON
                    // object, in which case parseUser receives null.
                    if (jo.has("grandprize")) {
                        JSONObject o = jo.optJSONObject("grandprize");
                        User user = new User();
                        user.parseUser(o);
                        grandUser = user;
                    }
                }
            }
            // Passes the full toString() to ULog.out after every parse.
            ULog.out("DataBox.parseData:" + toString());
        }

        @Override
        public String toString() {
            // Leaves out gameid, gifttype, entrygiftcicon, oddsurl, resulturl and grandUser, so
            // those never show up in the parse log.
            final StringBuilder sb = new StringBuilder("DataBox{");
            sb.append("status=").append(status);
            sb.append(", begintime=").append(begintime);
            sb.append(", escaped=").append(escaped);
            sb.append(", rid='").append(rid).append('\'');
            sb.append(", entrygift='").append(entrygift).append('\'');
            sb.append(", entryicon='").append(entryicon).append('\'');
            sb.append(", giftcount=").append(giftcount);
            sb.append(", count=").append(count);
            sb.append(", prize='").append(prize).append('\'');
            sb.append(", prizemoney=").append(prizemoney);
            sb.append(", prizecount=").append(prizecount);
            sb.append(", prizeicon='").append(prizeicon).append('\'');
            sb.append(", grandprize='").append(grandprize).append('\'');
            sb.append(", grandmoney=").append(grandmoney);
            sb.append(", grandicon='").append(grandicon).append('\'');
            sb.append(", playway=").append(playway);
            sb.append(", anchor='").append(anchor).append('\'');
            sb.append(", participantIds=").append(participantIds);
            sb.append(", prizeUsers=").append(prizeUsers);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            DataBox db = (DataBox) super.clone();
            return db;
        }
    }

    /**
     * TB game data.
     */
    public static class DataTb extends Data implements Serializable {
        public static final int VERSION = 1;
        public static final String MODE_HH = "HH";
        public static final String MODE_DH = "DH";
        public static final String MODE_DD = "DD";
        public static final String MODE_HD = "HD";

        /**
         * Kept as the raw string from the message; parseData does not check it against the MODE_
         * constants.
         */
        public String mode;
        public TB ti;
        public TB ti_highest;
        public TB bao;
        public TB bao_highest;
        public Result result;
        public int tax;
        public UserTax user_tax;
        /**
         * Stays Integer.MAX_VALUE until a message carries tax_limit; after that, later messages
         * without the key keep the last value received.
         */
        public int tax_limit = Integer.MAX_VALUE;

        public DataTb() {

        }

        /**
         * Each nested key that is present gets a brand-new TB, Result or UserTax. If the value is
         * not an object, the nested parse gets null and returns at once, leaving an empty instance
         * (for a TB: users null, score_total 0).
         */
        public void parseData(JSONObject jp) {
            if (jp == null)
                return;
            super.parseData(jp);
            if (jp.has("mode")) {
                mode = jp.optString("mode");
            }
            if (jp.has("ti")) {
                JSONObject o = jp.optJSONObject("ti");
                ti = new TB();
                ti.parseTB(o);
            }
            if (jp.has("ti_highest")) {
                JSONObject o = jp.optJSONObject("ti_highest");
                ti_highest = new TB();
                ti_highest.parseTB(o);
            }
            if (jp.has("bao")) {
                JSONObject o = jp.optJSONObject("bao");
                bao = new TB();
                bao.parseTB(o);
            }
            if (jp.has("bao_highest")) {
                JSONObject o = jp.optJSONObject("bao_highest");
                bao_highest = new TB();
                bao_highest.parseTB(o);
            }
            if (jp.has("result")) {
                JSONObject o = jp.optJSONObject("result");
                result = new Result();
                result.parseResult(o);
            }
            if (jp.has("user_tax")) {
                JSONObject o = jp.optJSONObject("user_tax");
                user_tax = new UserTax();
                user_tax.parseUserTax(o);
            }
            if (jp.has("tax_limit")) {
                tax_limit = jp.optInt("tax_limit");
            }
            if (jp.has("tax")) {
                tax = jp.optInt("tax");
            }
        }

        /**
         * Round outcome for this game; a separate type from the top-level LiveGame.Result enum.
         */
        public static class Result implements Serializable {
            public String factor;
            public User winner;
            public User target;
            public int countdown;
            public LinkedHashMap<String, String> action;
            public String winnerscore;

            public void parseResult(JSONObject jp) {
                if (jp == null)
                    return;
                if (jp.has("factor")) {
                    factor = jp.optString("factor");
                }
                if (jp.has("winner")) {
                    JSONObject jo = jp.optJSONObject("winner");
                    winner = new User();
                    winner.parseUser(jo);
                }
                if (jp.has("target")) {
                    JSONObject jo = jp.optJSONObject("target");
                    target = new User();
                    target.parseUser(jo);
                }
                if (jp.has("countdown")) {
                    countdown = jp.optInt("countdown");
                }
                // The "action" array holds small objects whose keys are merged into one ordered
                // map. With [{"a":"1"},{"b":"2"},{"a":"3"}] the map becomes {a=3, b=2}: a repeated
                // key overwrites the value but keeps its first position.
                if (jp.has("action")) {
                    action = new LinkedHashMap<String, String>();
                    JSONArray array = jp.optJSONArray("action");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // getJSONObject throws for an element that is not an object; the
                                // empty catch skips that element and goes on with the next one.
                                JSONObject o = array.getJSONObject(i);
                                Iterator<String> it = o.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = o.optString(key);
                                    action.put(key, value);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }
                }
                if (jp.has("winnerscore")) {
                    winnerscore = jp.optString("winnerscore");
                }
            }
        }

        /**
         * One side's players and their combined score; DataTb holds four of these (ti, ti_highest,
         * bao, bao_highest).
         */
        public static class TB implements Serializable {
            public List<User> users;
            public int score_total;

            public void parseTB(JSONObject jp) {
                if (jp == null)
                    return;
                if (jp.has("users")) {
                    // The list is replaced before the array is checked, so a "users" value that is
                    // not an array still leaves an empty list rather than null.
                    users = new ArrayList<User>();
                    JSONArray arr = jp.optJSONArray("users");
                    parseUsers(arr);
                }
                if (jp.has("score_total")) {
                    score_total = jp.optInt("score_total");
                }

            }

            /**
             * Appends to users, so callers must set the list first, as parseTB does. Elements that
             * are not objects make getJSONObject throw; the trace is printed and the element
             * skipped.
             */
            private void parseUsers(JSONArray arr) {
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        User u = new User();
                        try {
                            u.parseUser(arr.getJSONObject(i));
                            users.add(u);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        public static class UserTax implements Serializable {
            /**
             * 本场超过多少分赠送礼物
             */
            public int tax;

            public String uid;

            public void parseUserTax(JSONObject jp) {
                if (jp == null)
                    return;
                if (jp.has("tax")) {
                    tax = jp.optInt("tax");
                }
                if (jp.has("uid")) {
                    uid = jp.optString("uid");
                }
            }
        }
    }

    /**
     * Shared by DataBM.result. Values are matched case-insensitively against "success" and
     * "faild"; null, empty or any other value gives NULL.
     */
    public static enum Result {
        SUCCESS("success"), FAILD("faild"), NULL("");

        private String result;

        private Result(String result) {
            this.result = result;
        }

        public static Result parse(String result) {
            Result[] ots = Result.values();
            for (Result ot : ots) {
                if (ot.result.equalsIgnoreCase(result))
                    return ot;
            }
            return NULL;
        }
    }

    public static class DataBM extends Data implements Serializable, Cloneable {

        public static final int VERSION = 1;

        public static enum RoundState {
            NULL(""), BEGIN("begin"), RUNNING("running"), FINISH("finish");
            private String type;

            private RoundState(String type) {
                this.type = type;
            }

            /**
             * Same lookup as Data.STATUS.parse: case-insensitive, with null or unknown strings
             * giving NULL.
             */
            public static RoundState parse(String type) {
                RoundState[] types = RoundState.values();
                for (RoundState t : types) {
                    if (t.type.equalsIgnoreCase(type))
                        return t;
                }
                return NULL;
            }
        }

        public String roomtype;

        public String anchor;

        /**
         * @description 此轮时长
         */
        public int duration;

        /**
         * @description 时长文字
         */
        public String duration_text;//此轮时长文字 12"

        /**
         * @description 游戏此轮结果
         */
        public Result result;

        public int round_escaped;

        /**
         * @description 游戏运行状态 （此轮的）
         * RoundState
         */
        public RoundState round_state;

        /**
         * @description 可选时长
         */
        public List<String> duration_options = new ArrayList<String>();

        /**
         * tiUser/tiScore and baoUser/baoScore come from the "ti" and "bao" objects, each read as
         * total_score plus a nested user.
         */
        public User tiUser;
        public int tiScore;
        public User baoUser;
        public int baoScore;

        public DataBM() {

        }

        /**
         * Round state is read from the key "round_status", not "round_state". result,
         * round_escaped, duration and the strings are read on every parse, so missing keys reset
         * them to NULL, 0 or "".
         */
        public void parseData(JSONObject jp) {
            if (jp == null)
                return;
            super.parseData(jp);
            result = Result.parse(jp.optString("result"));
            round_escaped = jp.optInt("round_escaped", 0);
            round_state = RoundState.parse(jp.optString("round_status", ""));
            duration = jp.optInt("duration", 0);
            duration_text = jp.optString("duration_text");
            anchor = jp.optString("anchor");
            roomtype = jp.optString("roomtype");

            // The score is taken whenever the "ti" object exists. The user is replaced only when
            // its object is non-empty; otherwise the previous tiUser (null on a fresh instance)
            // stays.
            if (jp.optJSONObject("ti") != null) {
                JSONObject o = jp.optJSONObject("ti");
                tiScore = o.optInt("total_score");
                JSONObject uo = o.optJSONObject("user");
                if (uo != null && uo.length() > 0) {
                    tiUser = new User();
                    tiUser.parseUser(uo);
                }
            }

            if (jp.optJSONObject("bao") != null) {
                JSONObject o = jp.optJSONObject("bao");
                baoScore = o.optInt("total_score");
                JSONObject uo = o.optJSONObject("user");
                if (uo != null && uo.length() > 0) {
                    baoUser = new User();
                    baoUser.parseUser(uo);
                }
            }

            // Appends to the existing list without clearing it; parseLiveGame builds a new DataBM
            // per message, so the list starts empty there.
            JSONArray optJSONArray = jp.optJSONArray("duration_options");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    String optString = optJSONArray.optString(i);
                    duration_options.add(optString);
                }
            }
        }
    }

    /**
     * 竞猜
     */
    public static class DataGuess extends Data implements Serializable {
        public static final int RESULT_TYPE_SUCCESS = 0; // 正常结果
        public static final int RESULT_TYPE_FAIL = 1; // 流拍
        public static final int RESULT_TYPE_NO_RESULT = 2; // 观战
        public static final int RESULT_TYPE_NOT_IN = 3; // 不在比赛中(游戏开始，正在押注)

        public int resultTextFlag; // =0是显示result字段 =1显示text字段

        public String title;//活动标题
        public String entrygift;
        public int giftmoney;//礼物money
        public String giftname;
        public String giftimage;
        public int duration;//下注时间(s)
        public String resulturl;
        public String text;

        public String winner;
        public String anchor; // 选手id

        /**
         * options, result and duration_options are appended to on each parse and never cleared;
         * each starts empty on a new instance.
         */
        public List<DurationOption> duration_options = new ArrayList<DurationOption>();//下注时长选项
        public List<String> options = new LinkedList<String>();//竞猜选项

        public List<ResultOptionBean> result = new LinkedList<ResultOptionBean>();


        public int winSpend;
        public int winObtain;
        public int failSpend;
        public int failObtain;

        /**
         * One guess option with its pool and odds; user is filled only with the current account's
         * own entry.
         */
        public static class ResultOptionBean implements Serializable {
            public User user; //(当前用户的竞猜)
            public int total = 0;//	下注总金额
            public String hot;//	热度
            public String rate;//	赔率
            public String name = "";//答案名

            public void parseResultOptionBean(JSONObject jp) {
                if (jp == null)
                    return;
                if (jp.has("total")) {
                    total = jp.optInt("total");
                }
                if (jp.has("hot")) {
                    hot = jp.optString("hot");
                }
                if (jp.has("rate")) {
                    rate = jp.optString("rate");
                }
                if (jp.has("name")) {
                    name = jp.optString("name");
                }
                if (jp.has("users")) {
                    JSONObject jo = jp.optJSONObject("users");
                    // "users" is an object keyed by uid. With {"123":{...},"456":{...}} and a
                    // current uid of "456", only the "456" entry is parsed. An empty uid or a
                    // missing entry leaves user null.
                    if (!TextUtils.isEmpty(Session.getCurrentAccount().uid)
                            && jo != null && jo.has(Session.getCurrentAccount().uid)) {
                        user = new User();
                        user.parseUser(jo.optJSONObject(Session.getCurrentAccount().uid));
                    }
                }
            }
        }

        public static class DurationOption implements Serializable {
            @Expose
            public String name;
            @Expose
            public String value;
        }

        public DataGuess() {
        }

        /**
         * Scalar keys are written only when present, as in Data. The list keys append to the lists
         * the instance already holds.
         */
        public void parseData(JSONObject jp) {
            if (jp == null)
                return;
            super.parseData(jp);
            if (jp.has("title")) {
                title = jp.optString("title");
            }
            if (jp.has("entrygift")) {
                entrygift = jp.optString("entrygift");
            }
            if (jp.has("giftmoney")) {
                giftmoney = jp.optInt("giftmoney");
            }
            if (jp.has("giftname")) {
                giftname = jp.optString("giftname");
            }
            if (jp.has("giftimage")) {
                giftimage = jp.optString("giftimage");
            }
            if (jp.has("duration")) {
                duration = jp.optInt("duration");
            }
            if (jp.has("resulturl")) {
                resulturl = jp.optString("resulturl");
            }
            if (jp.has("text")) {
                text = jp.optString("text");
            }
            if (jp.has("resultTextFlag")) {
                resultTextFlag = jp.optInt("resultTextFlag");
            }
            if (jp.has("winner")) {
                winner = jp.optString("winner");
            }
            if (jp.has("anchor")) {
                anchor = jp.optString("anchor");
            }
            if (jp.has("options")) {
                JSONArray jo = jp.optJSONArray("options");
                if (jo != null && jo.length() > 0) {
                    for (int i = 0; i < jo.length(); i++) {
                        String opti = jo.optString(i);
                        options.add(opti);
                    }
                }
            }
            // Each array element becomes a bean. An element that is not an object still adds a
            // bean with its defaults (total 0, name "", other fields null), since
            // parseResultOptionBean returns early on null.
            if (jp.optJSONArray("result") != null) {
                JSONArray jo = jp.optJSONArray("result");
                for (int i = 0; i < jo.length(); i++) {
                    JSONObject o = jo.optJSONObject(i);
                    ResultOptionBean resultOptionBean = new ResultOptionBean();
                    resultOptionBean.parseResultOptionBean(o);
                    result.add(resultOptionBean);
                }
            }
            // Each element is read as an object with "name" and "value" strings, which become one
            // DurationOption.
            JSONArray optJSONArray = jp.optJSONArray("duration_options");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject o = optJSONArray.optJSONObject(i);
                    DurationOption da = new DurationOption();
                    da.name = o.optString("name");
                    da.value = o.optString("value");
                    duration_options.add(da);
                }
            }
        }

    }

    /**
     * Gift challenge data. parseData fills the config fields from "data", and parseLiveGame fills
     * challenge_mode, challenge, gift and rank_url through the parseX methods below.
     */
    public static class DataGiftChallenge extends Data implements Serializable {
        public static final int VERSION = 1;

        public ChallengeMode challenge_mode;
        public Challenge challenge;
        public RankUrl rank_url;
        public GiftConfig gift;

        public boolean loop_enabled;
        public int round_duration_seconds;
        public int target_score;
        /**
         * These defaults remain when target_score_range is missing or has fewer than two entries.
         */
        public int target_score_min = 200;
        public int target_score_max = 100000;
        public boolean fail_leave_mic_enabled;
        public boolean revive_enabled;
        public List<String> duration_options_sec = new ArrayList<String>();

        public static class RankUrl implements Serializable {
            public String view_size;
            public String url;

            public int data_type;

            /**
             * Both a positive data_type and a non-empty url are needed; a RankUrl reset by
             * parse(null) is therefore invalid.
             */
            public boolean isValid() {
                return data_type > 0 && !TextUtils.isEmpty(url);
            }

            /**
             * Returns null when invalid; otherwise copies the three fields, turning data_type into
             * a string, e.g. 3 becomes "3".
             */
            public GuangChang.Item toGuangChangItem() {
                if (!isValid()) {
                    return null;
                }
                GuangChang.Item item = new GuangChang.Item();
                item.datatype = String.valueOf(data_type);
                item.url = url;
                item.viewSize = view_size;
                return item;
            }

            /**
             * A null object resets every field to 0 or "" rather than keeping old values.
             */
            public void parse(JSONObject jp) {
                if (jp == null) {
                    data_type = 0;
                    view_size = "";
                    url = "";
                    return;
                }
                data_type = jp.optInt("data_type", 0);
                view_size = jp.optString("view_size", "");
                url = jp.optString("url", "");
            }
        }

        public static class ChallengeMode implements Serializable {
            public int rid;
            public boolean enabled;
            public boolean loop_enabled;
            public int round_duration_seconds;
            public int target_score;
            public boolean fail_leave_mic_enabled;
            public boolean revive_enabled;
            public boolean mic_up;
            public int mic_uid;
            public int current_round;
            public int total_rounds;

            /**
             * Always returns a new instance; a null object gives one with all fields false or 0.
             */
            public static ChallengeMode parse(JSONObject json) {
                ChallengeMode mode = new ChallengeMode();
                if (json == null) {
                    return mode;
                }
                mode.rid = json.optInt("rid", 0);
                mode.enabled = json.optBoolean("enabled", false);
                mode.loop_enabled = json.optBoolean("loop_enabled", false);
                mode.round_duration_seconds = json.optInt("round_duration_seconds", 0);
                mode.target_score = json.optInt("target_score", 0);
                mode.fail_leave_mic_enabled = json.optBoolean("fail_leave_mic_enabled", false);
                mode.revive_enabled = json.optBoolean("revive_enabled", false);
                mode.mic_up = json.optBoolean("mic_up", false);
                mode.mic_uid = json.optInt("mic_uid", 0);
                mode.current_round = json.optInt("current_round", 0);
                mode.total_rounds = json.optInt("total_rounds", 0);
                return mode;
            }
        }

        public static class CampUser implements Serializable {
            public int uid;
            public int score;
            public String nickname;
        }

        public static class Camp implements Serializable {
            public enum Side {
                GUARD,
                ATTACK
            }

            public Side side;
            public int leader_uid;
            public int leader_score;
            public int top_score;
            public List<CampUser> users = new ArrayList<CampUser>();

            /**
             * The leader fields come from different keys for each side: guard_heart_uid/score for
             * GUARD, attack_king_uid/score for ATTACK. Elements of "users" that are not objects
             * are skipped.
             */
            public static Camp parse(JSONObject json, Side side) {
                Camp camp = new Camp();
                camp.side = side;
                if (json == null) {
                    return camp;
                }
                if (side == Side.GUARD) {
                    camp.leader_uid = json.optInt("guard_heart_uid", 0);
                    camp.leader_score = json.optInt("guard_heart_score", 0);
                } else {
                    camp.leader_uid = json.optInt("attack_king_uid", 0);
                    camp.leader_score = json.optInt("attack_king_score", 0);
                }
                camp.top_score = json.optInt("top_score", 0);
                JSONArray usersArray = json.optJSONArray("users");
                if (usersArray != null) {
                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject obj = usersArray.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        CampUser user = new CampUser();
                        user.uid = obj.optInt("uid", 0);
                        user.score = obj.optInt("score", 0);
                        user.nickname = obj.optString("nickname", "");
                        camp.users.add(user);
                    }
                }
                return camp;
            }
        }

        public static class CampState implements Serializable {
            public Camp guard;
            public Camp attack;

            /**
             * A null object leaves both camps null. Otherwise both are always set, even if "guard"
             * or "attack" is missing, as empty camps with their side filled in.
             */
            public static CampState parse(JSONObject json) {
                CampState state = new CampState();
                if (json == null) return state;
                state.guard = Camp.parse(json.optJSONObject("guard"), Camp.Side.GUARD);
                state.attack = Camp.parse(json.optJSONObject("attack"), Camp.Side.ATTACK);
                return state;
            }
        }

        public static class RevivePhase implements Serializable {
            public boolean active;
            public int points_needed;
            public int gifts_needed;
            public int accumulated;
            public int remaining_seconds;
            public int window_seconds;

            /**
             * A null object gives an inactive phase with all counts 0, never null.
             */
            public static RevivePhase parse(JSONObject json) {
                RevivePhase phase = new RevivePhase();
                if (json == null) return phase;
                phase.active = json.optBoolean("active", false);
                phase.points_needed = json.optInt("points_needed", 0);
                phase.gifts_needed = json.optInt("gifts_needed", 0);
                phase.accumulated = json.optInt("accumulated", 0);
                phase.remaining_seconds = json.optInt("remaining_seconds", 0);
                phase.window_seconds = json.optInt("window_seconds", 0);
                return phase;
            }
        }

        public static class AdvancedPhase implements Serializable {
            public boolean active;
            public int current_level;
            public int total_levels;

            /**
             * Same pattern as RevivePhase: a null object gives an inactive phase with levels at 0.
             */
            public static AdvancedPhase parse(JSONObject json) {
                AdvancedPhase phase = new AdvancedPhase();
                if (json == null) return phase;
                phase.active = json.optBoolean("active", false);
                phase.current_level = json.optInt("current_level", 0);
                phase.total_levels = json.optInt("total_levels", 0);
                return phase;
            }
        }

        public static class AdvancedLevelEntry implements Serializable {
            public int level;
            public int required_score;
            public int total_required_score;
            public String rewardsJson;

            /**
             * The rewards array is kept as JSON text, or null when "rewards" is not an array, so
             * the Serializable object holds no org.json types.
             */
            public static AdvancedLevelEntry parse(JSONObject json) {
                AdvancedLevelEntry entry = new AdvancedLevelEntry();
                if (json == null) return entry;
                entry.level = json.optInt("level", 0);
                entry.required_score = json.optInt("required_score", 0);
                entry.total_required_score = json.optInt("total_required_score", 0);
                JSONArray rewards = json.optJSONArray("rewards");
                entry.rewardsJson = rewards != null ? rewards.toString() : null;
                return entry;
            }
        }

        public static class GiftConfig implements Serializable {
            public List<String> attackGids = new ArrayList<String>();
            public List<String> reviveGids = new ArrayList<String>();

            /**
             * Each list is replaced only when its key is present, so a partial gift object keeps
             * the other list. A value that is not an array gives an empty list.
             */
            public void parse(JSONObject json) {
                if (json == null) return;
                if (json.has("attack_gids")) {
                    attackGids = parseGidArray(json.optJSONArray("attack_gids"));
                }
                if (json.has("revive_gids")) {
                    reviveGids = parseGidArray(json.optJSONArray("revive_gids"));
                }
            }

            /**
             * Empty strings are dropped, so ["a","","b"] gives [a, b].
             */
            private static List<String> parseGidArray(JSONArray arr) {
                List<String> list = new ArrayList<String>();
                if (arr == null) return list;
                for (int i = 0; i < arr.length(); i++) {
                    String gid = arr.optString(i);
                    if (!TextUtils.isEmpty(gid)) {
                        list.add(gid);
                    }
                }
                return list;
            }

            /**
             * Returns null when reviveGids is empty, never throws.
             */
            public String firstReviveGid() {
                return reviveGids.isEmpty() ? null : reviveGids.get(0);
            }
        }

        public static enum State {
            INIT,
            READY,
            RUNNING,
            REVIVING,
            SUCCESS,
            FAILED,
            CANCELLED,
            SETTLED,
            UNKNOWN;

            /**
             * Matches constant names case-insensitively, e.g. "reviving" gives REVIVING. Null,
             * empty or unknown text gives UNKNOWN.
             */
            public static State parse(String value) {
                if (TextUtils.isEmpty(value)) {
                    return UNKNOWN;
                }
                State[] values = State.values();
                for (State item : values) {
                    if (item.name().equalsIgnoreCase(value)) {
                        return item;
                    }
                }
                return UNKNOWN;
            }
        }

        public static class Reward implements Serializable {
            public String name;
            public int amount;

            /**
             * Unlike the phase parsers, a null object returns null rather than an empty Reward.
             */
            public static Reward parse(JSONObject jp) {
                if (jp == null) return null;
                Reward reward = new Reward();
                reward.name = jp.optString("name");
                reward.amount = jp.optInt("amount", 0);
                return reward;
            }
        }

        public static class SettlementAdvancedMode implements Serializable {
            public boolean entered;
            public boolean active;
            public int level_reached;
            public int advanced_progress_value;
            public String rewardsJson;
            public String dispatchResultsJson;

            /**
             * Returns null when the object is absent. rewards and dispatch_results are kept as
             * JSON text, or null when not arrays.
             */
            public static SettlementAdvancedMode parse(JSONObject json) {
                if (json == null) return null;
                SettlementAdvancedMode advanced = new SettlementAdvancedMode();
                advanced.entered = json.optBoolean("entered", false);
                advanced.active = json.optBoolean("active", false);
                advanced.level_reached = json.optInt("level_reached", 0);
                advanced.advanced_progress_value = json.optInt("advanced_progress_value", 0);
                JSONArray rewards = json.optJSONArray("rewards");
                advanced.rewardsJson = rewards != null ? rewards.toString() : null;
                JSONArray granted = json.optJSONArray("dispatch_results");
                advanced.dispatchResultsJson = granted != null ? granted.toString() : null;
                return advanced;
            }

            /**
             * Parses the stored text again on each call, so every call returns a new array; empty
             * or malformed text gives null.
             */
            public JSONArray getRewards() {
                if (TextUtils.isEmpty(rewardsJson)) return null;
                try {
                    return new JSONArray(rewardsJson);
                } catch (JSONException e) {
                    return null;
                }
            }

            public JSONArray getDispatchResults() {
                if (TextUtils.isEmpty(dispatchResultsJson)) return null;
                try {
                    return new JSONArray(dispatchResultsJson);
                } catch (JSONException e) {
                    return null;
                }
            }
        }

        public static class Settlement implements Serializable {
            public int rid;
            public String result_status;
            public boolean success;
            public int progress_value;
            public int progress_count;
            public int target_value;
            public String reason;
            public Reward reward;
            public SettlementAdvancedMode advanced_mode;
            public long settled_at;

            /**
             * A null or empty object ({}) gives null, so Challenge.settlement is null until the
             * server sends a non-empty settlement.
             */
            public static Settlement parse(JSONObject json) {
                if (json == null || json.length() == 0) return null;
                Settlement settlement = new Settlement();
                settlement.rid = json.optInt("rid", 0);
                settlement.result_status = json.optString("result_status");
                settlement.success = json.optBoolean("success", false);
                settlement.progress_value = json.optInt("progress_value", 0);
                settlement.progress_count = json.optInt("progress_count", 0);
                settlement.target_value = json.optInt("target_value", 0);
                settlement.reason = json.optString("reason");
                settlement.reward = Reward.parse(json.optJSONObject("reward"));
                settlement.advanced_mode = SettlementAdvancedMode.parse(json.optJSONObject("advanced_mode"));
                settlement.settled_at = json.optLong("settled_at", 0);
                return settlement;
            }
        }

        public static class Challenge implements Serializable {
            public String name;
            public State state = State.UNKNOWN;
            public int rid;
            public int current_round;
            public String result_status;
            public String reason;
            public boolean advanced_mode_active;
            public boolean advanced_mode_entered;
            public int advanced_level_reached;
            public AdvancedPhase advanced_phase;
            public List<AdvancedLevelEntry> advanced_levels = new ArrayList<AdvancedLevelEntry>();
            public RevivePhase revive_phase;
            public CampState camp_state;
            public int progress_value;
            public int progress_count;
            public int target_value;
            public int duration_seconds;
            public int remaining_seconds;
            public int round_elapsed_seconds;
            public List<Integer> allowed_gift_ids = new ArrayList<Integer>();
            public String metadataJson;
            public String lastPayloadJson;
            public long created_at;
            public long updated_at;
            public long started_at;
            public long finished_at;
            public long settled_at;
            public Settlement settlement;
            public String configJson;

            /**
             * Always returns a Challenge; a null object gives one with state UNKNOWN and empty
             * lists. Nested phases and camp_state are always non-null after a non-null parse.
             * settlement may be null.
             */
            public static Challenge parse(JSONObject json) {
                Challenge challenge = new Challenge();
                if (json == null) return challenge;
                challenge.name = json.optString("name");
                challenge.rid = json.optInt("rid", 0);
                challenge.current_round = json.optInt("current_round", 0);
                challenge.state = State.parse(json.optString("state"));
                // isNull is true for both an absent key and an explicit JSON null, so either case
                // gives Java null here. reason below, by contrast, falls back to "".
                challenge.result_status = json.isNull("result_status") ? null : json.optString("result_status", null);
                challenge.reason = json.optString("reason");
                challenge.advanced_mode_active = json.optBoolean("advanced_mode_active", false);
                challenge.advanced_mode_entered = json.optBoolean("advanced_mode_entered", false);
                challenge.advanced_level_reached = json.optInt("advanced_level_reached", 0);
                challenge.advanced_phase = AdvancedPhase.parse(json.optJSONObject("advanced_phase"));
                challenge.advanced_levels.clear();
                JSONArray arr = json.optJSONArray("advanced_levels");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        if (o != null) {
                            challenge.advanced_levels.add(AdvancedLevelEntry.parse(o));
                        }
                    }
                }
                challenge.revive_phase = RevivePhase.parse(json.optJSONObject("revive_phase"));
                challenge.camp_state = CampState.parse(json.optJSONObject("camp_state"));
                challenge.progress_value = json.optInt("progress_value", 0);
                challenge.progress_count = json.optInt("progress_count", 0);
                challenge.target_value = json.optInt("target_value", 0);
                challenge.duration_seconds = json.optInt("duration_seconds", 0);
                challenge.remaining_seconds = json.optInt("remaining_seconds", 0);
                challenge.round_elapsed_seconds = json.optInt("round_elapsed_seconds", 0);
                // optInt turns elements that are not numbers into 0, and these are still added,
                // e.g. [5,"x"] gives [5, 0].
                JSONArray gids = json.optJSONArray("allowed_gift_ids");
                if (gids != null) {
                    for (int i = 0; i < gids.length(); i++) {
                        challenge.allowed_gift_ids.add(gids.optInt(i));
                    }
                }
                // metadata, last_payload and config are stored as JSON text; the getters below
                // parse them again on demand.
                JSONObject metadata = json.optJSONObject("metadata");
                challenge.metadataJson = metadata != null ? metadata.toString() : null;
                JSONObject lastPayload = json.optJSONObject("last_payload");
                challenge.lastPayloadJson = lastPayload != null ? lastPayload.toString() : null;
                challenge.created_at = json.optLong("created_at", 0);
                challenge.updated_at = json.optLong("updated_at", 0);
                challenge.started_at = json.optLong("started_at", 0);
                challenge.finished_at = json.optLong("finished_at", 0);
                challenge.settled_at = json.optLong("settled_at", 0);
                challenge.settlement = Settlement.parse(json.optJSONObject("settlement"));
                JSONObject configObj = json.optJSONObject("config");
                challenge.configJson = configObj != null ? configObj.toString() : null;
                return challenge;
            }

            /**
             * A new JSONObject on each call; null when nothing was stored or the text cannot be
             * parsed.
             */
            public JSONObject getMetadata() {
                if (TextUtils.isEmpty(metadataJson)) return null;
                try {
                    return new JSONObject(metadataJson);
                } catch (JSONException e) {
                    return null;
                }
            }

            public JSONObject getLastPayload() {
                if (TextUtils.isEmpty(lastPayloadJson)) return null;
                try {
                    return new JSONObject(lastPayloadJson);
                } catch (JSONException e) {
                    return null;
                }
            }

            public JSONObject getConfig() {
                if (TextUtils.isEmpty(configJson)) return null;
                try {
                    return new JSONObject(configJson);
                } catch (JSONException e) {
                    return null;
                }
            }

            /**
             * True only for SUCCESS, FAILED, CANCELLED and SETTLED; REVIVING, RUNNING, INIT, READY
             * and UNKNOWN count as not finished.
             */
            public boolean isFinished() {
                return state == State.SUCCESS || state == State.FAILED || state == State.CANCELLED || state == State.SETTLED;
            }
        }

        /**
         * Copies source's advanced levels into target only when target is in advanced mode and has
         * none of its own. Example: target active with [] and source with 3 entries gives target a
         * new list of those 3 (the same entry objects); a target with 1 entry is left as is.
         */
        public static void mergeChallengePreserveAdvancedLevels(Challenge target, Challenge source) {
            if (target == null || source == null) return;
            if (!target.advanced_mode_active) return;
            if (target.advanced_levels == null || target.advanced_levels.isEmpty()) {
                if (source.advanced_levels != null && !source.advanced_levels.isEmpty()) {
                    target.advanced_levels = new ArrayList<AdvancedLevelEntry>(source.advanced_levels);
                }
            }
        }

        public DataGiftChallenge() {
        }

        /**
         * Config read from "data". The booleans and ints are read on every parse, so missing keys
         * reset them to false or 0.
         */
        public void parseData(JSONObject jp) {
            if (jp == null) return;
            super.parseData(jp);
            loop_enabled = jp.optBoolean("loop_enabled", false);
            round_duration_seconds = jp.optInt("round_duration_seconds", 0);
            target_score = jp.optInt("target_score", 0);
            JSONArray range = jp.optJSONArray("target_score_range");
            if (range != null && range.length() >= 2) {
                // optInt falls back to the current bound when an entry is not a number, e.g. [500,
                // "x"] gives min 500 and keeps max.
                target_score_min = range.optInt(0, target_score_min);
                target_score_max = range.optInt(1, target_score_max);
            }
            // 上下限颠倒时交换
            if (target_score_min > target_score_max) {
                int min = target_score_min;
                target_score_min = target_score_max;
                target_score_max = min;
            }
            fail_leave_mic_enabled = jp.optBoolean("fail_leave_mic_enabled", false);
            revive_enabled = jp.optBoolean("revive_enabled", false);
            // Cleared before filling, unlike the lists in DataBM and DataGuess, so each parse
            // replaces the options. Empty strings are skipped.
            duration_options_sec.clear();
            JSONArray durations = jp.optJSONArray("duration_options_sec");
            if (durations != null) {
                for (int i = 0; i < durations.length(); i++) {
                    String duration = durations.optString(i);
                    if (!TextUtils.isEmpty(duration)) {
                        duration_options_sec.add(duration);
                    }
                }
            }
            if (jp.has("gift")) {
                parseGift(jp.optJSONObject("gift"));
            }
        }

        /**
         * Reuses an existing GiftConfig, so a gift object carrying only one of its two keys keeps
         * the other list from earlier.
         */
        public void parseGift(JSONObject jp) {
            if (jp == null) return;
            if (gift == null) {
                gift = new GiftConfig();
            }
            gift.parse(jp);
        }

        /**
         * A null object clears rank_url. parseLiveGame calls this only when "rank_url" exists, so
         * an explicit non-object value there clears it.
         */
        public void parseRankUrl(JSONObject jp) {
            if (jp == null) {
                rank_url = null;
                return;
            }
            if (rank_url == null) {
                rank_url = new RankUrl();
            }
            rank_url.parse(jp);
        }

        /**
         * parseLiveGame calls this on every gift challenge message, so a message without
         * "challenge_mode" sets it to null.
         */
        public void parseChallengeMode(JSONObject json) {
            if (json == null) {
                challenge_mode = null;
                return;
            }
            challenge_mode = ChallengeMode.parse(json);
        }

        /**
         * Also called on every gift challenge message; a missing "challenge" key sets the
         * challenge to null.
         */
        public void parseChallenge(JSONObject json) {
            if (json == null) {
                challenge = null;
                return;
            }
            challenge = Challenge.parse(json);
        }
    }

    /**
     * Entry point for a whole game message. It fills gameType and ver, dispatches "data" to the
     * matching holder, and then, for gift challenges, reads the top-level parts.
     */
    public void parseLiveGame(JSONObject jp) {
        if (jp == null) return;
        if (jp.has("type")) {
            gameType = LiveGameMessage.GameType.parse(jp.optString("type"));
        }
        if (jp.has("ver")) {
            ver = jp.optInt("ver");
        }
        if (jp.has("data")) {
            // If this message has no "type", the switch uses gameType left by an earlier call.
            switch (gameType) {
                case MATCH:
                    dataMatch = new DataMatch();
                    dataMatch.parseData(jp.optJSONObject("data"));
                    break;
                case BOX:
                    dataBox = new DataBox();
                    dataBox.parseData(jp.optJSONObject("data"));
                    break;
                case TB:
                    dataTb = new DataTb();
                    dataTb.parseData(jp.optJSONObject("data"));
                    break;
                case BM:
                    dataBm = new DataBM();
                    dataBm.parseData(jp.optJSONObject("data"));
                    break;
                case GUESS:
                    dataGuess = new DataGuess();
                    dataGuess.parseData(jp.optJSONObject("data"));
                    break;
                // This case has no break; it falls into default, which only breaks, so it ends the
                // same way as the others.
                case GiftChallenge:
                    dataGiftChallenge = new DataGiftChallenge();
                    dataGiftChallenge.parseData(jp.optJSONObject("data"));
                default:
                    break;
            }
        }
        // 兼容非data包装格式的闯关模式JSON
        if (gameType == LiveGameMessage.GameType.GiftChallenge) {
            // When the message has no "data" key, the instance is created here. A value from an
            // earlier call is reused, keeping its fields, only if this message skipped "data".
            if (dataGiftChallenge == null) {
                dataGiftChallenge = new DataGiftChallenge();
            }
            // Runs after the "data" branch, so these top-level values are added to, or override,
            // what parseData set. A top-level gift is parsed after any gift inside data, and its
            // lists win.
            dataGiftChallenge.parseChallengeMode(jp.optJSONObject("challenge_mode"));
            dataGiftChallenge.parseChallenge(jp.optJSONObject("challenge"));
            if (jp.has("gift")) {
                dataGiftChallenge.parseGift(jp.optJSONObject("gift"));
            }
            if (jp.has("rank_url")) {
                dataGiftChallenge.parseRankUrl(jp.optJSONObject("rank_url"));
            }
        }
    }
}
