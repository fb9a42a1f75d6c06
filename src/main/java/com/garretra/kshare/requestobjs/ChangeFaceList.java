/*
 * Mirrors a faces reply as nested serializable classes, Content, Result, Face and Zip. Each class
 * sets defaults, so a new object has empty lists instead of nulls. The three request methods call
 * doAPI with different keys for faces, DouYin faces and stars, and they share the same content
 * field. Zip stores its supported screen modes as bit flags in screen_type.
 */
package com.garretra.kshare.requestobjs;

import com.garretra.kshare.API.APIKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChangeFaceList extends RequestObj implements Serializable {
    public String	tag;
    /**
     * Initialised here so that content.result.faces can be read on a new object without null
     * checks.
     */
    public Content 	content = new Content();

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void getFacesHTTP() {
        doAPI(APIKey.APIKEY_GET_FACES);
    }

    public void getDouYinFacesHTTP() {
        doAPI(APIKey.APIKEY_GET_FACES_DOUYIN);
    }

    public void getStarsHTTP() {
        doAPI(APIKey.APIKEY_GET_STARS);
    }


    public static class Content implements Serializable {
        public Result result = new Result();

        public static class Result implements Serializable {
            public int withstarface = -1;
            public int	starfacepos = 0;
            public List<Face> faces = new ArrayList<Face>();

            public static class Face implements Serializable {
                public String			icon;
                public String			icon_c;
                public String			title;
                public List<Zip>        zips = new ArrayList<Zip>();

                public static class Zip implements Serializable {
                    /**
                     * The flags are separate bits (1, 2 and 4), so screen_type can combine them;
                     * for example, 6 makes isNormal and isLand true and isFull false.
                     */
                    public static final int SCREEN_FULL = 1;
                    public static final int SCREEN_NORMAL = 1 << 1;	// 2：竖屏用户
                    public static final int SCREEN_LAND = 1 << 2;		// 4：横屏用户

                    /**
                     * With the default of 0 no flag is set, so isFull, isNormal and isLand are all
                     * false.
                     */
                    public int				screen_type = 0;
                    public int				type = 0;
                    public boolean          isSelect = false;
                    public int 			    status = 0;	// 下载状态
                    public int              tokenId = -1;
                    public String			res;
                    public String			icon;
                    public String			id = "";
                    public String 			md5 = "";
                    public boolean			loading;
                    public String 			title;
                    public boolean          android; // 是否支持android

                    public boolean isFull() {
                        // Tests only its own bit; the other flags have no effect on the result.
                        return (screen_type & SCREEN_FULL) != 0;
                    }

                    public boolean isNormal() {
                        return (screen_type & SCREEN_NORMAL) != 0;
                    }

                    public boolean isLand() {
                        return (screen_type & SCREEN_LAND) != 0;
                    }

                    @Override
                    public String toString() {
                        // Leaves out screen_type and loading.
                        return "Zip{" +
                                "type=" + type +
                                ", isSelect=" + isSelect +
                                ", status=" + status +
                                ", tokenId=" + tokenId +
                                ", res='" + res + '\'' +
                                ", icon='" + icon + '\'' +
                                ", id='" + id + '\'' +
                                ", title='" + title + '\'' +
                                ", md5='" + md5 + '\'' +
                                ", android=" + android +
                                '}';
                    }
                }

                @Override
                public String toString() {
                    return "Face{" +
                            "icon='" + icon + '\'' +
                            ", icon_c='" + icon_c + '\'' +
                            ", title='" + title + '\'' +
                            ", zips=" + (zips.isEmpty() ? null : zips.get(0)) +
                            '}';
                }
            }

            @Override
            public String toString() {
                // faces is printed through the list's toString, which calls Face.toString on each
                // element.
                return "Result{" +
                        "withstarface=" + withstarface +
                        ", starfacepos=" + starfacepos +
                        ", faces=" + faces +
                        '}';
            }
        }
    }
}
