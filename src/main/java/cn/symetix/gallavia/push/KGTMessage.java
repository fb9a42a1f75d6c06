/*
 * Holds the nested objects Gson fills from a clicked notification's JSON. Each getter returns its
 * field as read, so any level is null when its key is absent. Reaching the link as
 * getData().getScheme() needs a null check at each step.
 */
package cn.symetix.gallavia.push;

/**
 * Payload of a clicked push notification, as Gson reads it:
 * {"aps":{"alert":{"title":…,"body":…}},"data":{"scheme":"gallavia://…"}}.
 */
public class KGTMessage {
    private Aps aps;
    private Data data;

    public Aps getAps() {
        return aps;
    }

    public Data getData() {
        return data;
    }

    public static class Aps {
        private Alert alert;

        public Alert getAlert() {
            return alert;
        }
    }

    public static class Alert {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Data {
        private String scheme;

        public String getScheme() {
            return scheme;
        }
    }
}
