package com.garretra.kshare.bean;

import java.io.Serializable;
import java.util.List;

/** What one currency (fenbei or cash) can be exchanged for, as the server sends it (filled by Gson). */
public class ExchangeAibiInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** One exchange offer: name (coins received), desc (price), value (the amount sent back to exchange). */
    public static class Product implements Serializable {
        private static final long serialVersionUID = 1L;

        private String name;
        private String desc;
        private String value;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getValue() {
            return value;
        }
    }

    private String balance;
    private String brief;
    private String exchange_limit;
    private List<Product> products;

    public String getBalance() {
        return balance;
    }

    public String getBrief() {
        return brief;
    }

    public String getExchange_limit() {
        return exchange_limit;
    }

    public List<Product> getProducts() {
        return products;
    }
}
