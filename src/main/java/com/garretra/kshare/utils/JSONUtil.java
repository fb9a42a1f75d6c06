package com.garretra.kshare.utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** org.json helpers. */
public class JSONUtil {

    /** The elements of the array as a list (null entries kept as JSONObject.NULL's Java null). */
    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) list.add(array.opt(i));
        return list;
    }
}
