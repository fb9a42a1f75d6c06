package cn.symetix.gallavia.utils.sp;

/** The URL each card game's resources were last downloaded from. */
public class CardSp extends ISp.BaseSp<Object> {

    public String getResUrl(String gameName) {
        return getByType("res_url_" + gameName, "", String.class);
    }

    public void saveResUrl(String gameName, String url) {
        putByType("res_url_" + gameName, url, String.class);
    }

    @Override
    public String file() {
        return "card";
    }
}
