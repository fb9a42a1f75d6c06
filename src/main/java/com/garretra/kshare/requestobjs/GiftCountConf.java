/*
 * Serializable holder for gift-count choices: a list of count and label pairs plus a max_count
 * value, with no logic of its own.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;
import java.util.List;

public class GiftCountConf implements Serializable {

    public List<CountDesc> giftcount_text_list;

    public int max_count;

    /**
     * Each entry pairs a numeric count with its display text. Both fields are private and reached
     * only through the getters and setters.
     */
    public static class CountDesc implements Serializable{
        private String count_text;
        private int count;

        public String getCount_text() {
            return count_text;
        }

        public void setCount_text(String count_text) {
            this.count_text = count_text;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
