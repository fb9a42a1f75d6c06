/*
 * Parses the JSON sent when a recording starts. The text is first read into ParseArgeement, where
 * bzid and effects are lists. getARecordBean then copies the fields into an ARecordBean, picking
 * one bzid and one effect at random. ARecordBean turns "1" flags into booleans. It reads the
 * pianduan segment with null-safe defaults and joins topics into a hashtag string.
 */
package cn.symetix.gallavia.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 本类主要是用作录歌过程中对开始录歌发送的协议，主要含义简介:
 * isvideo 歌曲是否为视频，"1"代表视频 </br>
 * theme_template_ids 视频封面的模板的IDS </br>
 * bzid 伴奏的编码类型 </br>
 * effect 音效id </br>
 * topic  歌曲关联的主题 </br>
 * pianduan  歌词声音的基本参数，非必需
 * */
public class ARecordBean implements Serializable{
    private static String TAG=ARecordBean.class.getSimpleName();
    private String isvideo;//isvideo	歌曲是否为视频，1代表视频
    public List<String> theme_template_ids;//theme_template_ids	视频封面的模板的IDS
    public String forethemeid;
    public String rearthemeid;
    private String bzid;//bzid	伴奏的编码类型
    private String effect;//effect	音效id
    private String frontmv;// 	时间轴的片头片尾是否开启前景视频，1 代表开启
    private ArrayList<String> topic;//topic	歌曲关联的主题
    private PianDuan pianduan;//pianduan	歌词声音的基本参数,非必需
    private String amovie;//1，含片头和片尾的录歌
    private String eratio;//1:1  表示1:1 录制歌

    public void setBzid(String bzid) {
        this.bzid = bzid;
    }

    /**
     * Only the exact text "1" gives true; null or any other value gives false, and the same holds
     * for isFrontMv and iSAmovie.
     */
    public boolean isIsvideo() {
        return "1".equals(isvideo);
    }

    public boolean isFrontMv() {
        return "1".equals(frontmv);
    }

    public String getBzid() {
        return bzid;
    }

    public String getEffect() {
        return effect;
    }

    public String getStime() {
        return pianduan == null ? null : pianduan.getStime();
    }

    public String getEtime() {
        return pianduan == null ? null : pianduan.getEtime();
    }

    /**
     * Returns 0 when there is no pianduan, and also when its sline is missing or not a number.
     */
    public int getSline() {
        return pianduan == null ? 0 : pianduan.getSline();
    }

    public int getEline() {
        return pianduan == null ? 0 : pianduan.getEline();
    }

    public boolean iSAmovie() {
        return "1".equals(amovie) ;
    }

    public String getEratio() {
        return eratio;
    }

    /**
     * Only the exact text "1:1" counts; spaces or another ratio give false.
     */
    public boolean isVideo11(){
        return "1:1".equals (eratio);
    }

    /**
     * 获取动态拼接的主题标签
     * @return
     */
    public String getTopic() {
        // Each topic is wrapped in '#' and entries are separated by commas, for example ["a","b"]
        // gives "#a#,#b#" and ["a"] gives "#a#". A null or empty list gives "".
        String tag = "";
        if (topic == null || topic.size() == 0) {
            return tag;
        }
        int size = topic.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                tag += "#" + topic.get(i) + "#";
            } else {
                tag += "#" + topic.get(i) + "#" + ",";
            }
        }
        return tag;
    }

    /**
     * @param origin 协议字符串
     * @return 返回bean类
     */
    public static ARecordBean getARecordBeanFromOriginAgreement(String origin) {
        // A null or empty origin returns null without parsing.
        if (!TextUtils.isEmpty(origin)) {
            Gson gson = new Gson();
            // The JSON key for effects is "effects", an array, while ARecordBean keeps a single
            // effect chosen from it.
            ParseArgeement recordBeanFromOriginAgreement = gson.fromJson( origin, ParseArgeement.class );
            ARecordBean aRecordBean = recordBeanFromOriginAgreement.getARecordBean();


         return aRecordBean;
        }

        return null;
    }

    /**
     * 本类只用做协议解析
     */
    public static class ParseArgeement {
        private String isvideo;//isvideo	歌曲是否为视频，1代表视频
        public List<String> theme_template_ids;//theme_template_ids	视频封面的模板的IDS
        public String forethemeid;
        public String rearthemeid;
        private ArrayList<String> bzid;//bzid	伴奏的编码类型
        private String frontmv;// 	时间轴的片头片尾是否开启前景视频，1 代表开启
        private ArrayList<String> effects;//effect	音效id
        private ArrayList<String> topic;//topic	歌曲关联的主题
        private PianDuan pianduan;//pianduan	歌词声音的基本参数,非必需
        private String amovie;//1，含片头和片尾的录歌
        private String eratio;//1:1  表示1:1 录制歌

        /**
         * Every call builds a new bean and draws bzid and effect again, so two calls on the same
         * parse can disagree. The topic list, theme ids and pianduan are shared by reference, not
         * copied.
         */
        public ARecordBean getARecordBean() {
            ARecordBean aRecordBean = new ARecordBean();
            aRecordBean.isvideo = this.isvideo;
            aRecordBean.bzid = getBzid();
            aRecordBean.effect = getEffect();
            aRecordBean.topic = this.topic;
            aRecordBean.pianduan = this.pianduan;
            aRecordBean.amovie = amovie;
            aRecordBean.eratio = eratio;
            aRecordBean.theme_template_ids = theme_template_ids;
            aRecordBean.frontmv = frontmv;
            aRecordBean.forethemeid = forethemeid;
            aRecordBean.rearthemeid = rearthemeid;



            return aRecordBean;
        }

        /**
         * 这里随机选择一个
         *
         * @return
         */
        public String getBzid() {
            String ret_id = null;
            if (bzid == null || bzid.size() == 0) {
                return null;
            }
            // nextInt(size) yields an index from 0 to size-1, for example 0, 1 or 2 for a list of
            // three. The empty check above prevents nextInt(0), which would throw.
            ret_id= bzid.get(new Random().nextInt(bzid.size()));
            return ret_id;
        }

        /**
         * 从音效列表中随机选择一个
         *
         * @return
         */
        public String getEffect() {
            String ret_id = null;
            if (effects == null || effects.size() == 0) {
                return null;
            }
            // Same random pick as getBzid; a null or empty effects list yields null.
            ret_id = effects.get(new Random().nextInt(effects.size()));
            return ret_id;
        }

    }

    /**
     * Keeps the segment bounds as text from the JSON. The line getters convert them to int on
     * demand.
     */
    public static class PianDuan implements Serializable {
        private String stime;//stime	歌曲片段开始时间
        private String etime;//etime	歌曲片段结束时间
        private String sline;//sline	歌词片段开始行
        private String eline;//eline	歌词片段结束行

        public String getStime() {
            return stime;
        }

        public String getEtime() {
            return etime;
        }

        public int getSline() {
            try {
                // For example "12" gives 12. "abc", or a null field that makes valueOf throw,
                // falls to the catch and gives 0.
                return Integer.valueOf (sline);
            } catch (Exception e) {
                return 0;
            }
        }

        public int getEline() {
            try {
                return Integer.valueOf (eline);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
