package cn.symetix.gallavia.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A web page reports where its own scrolling parts are, on the page's thread, while the UI thread reads them to decide who takes a touch. */
@RunWith(RobolectricTestRunner.class)
public class JsCallClassTest {

    /** A part reported while the UI thread goes through the reported ones breaks nothing: that read sees the parts it started with, the next one the new part too. */
    @Test
    public void aPartReportedWhileTheUiReadsThePartsComesInTheNextRead() {
        JsCallClass page = new JsCallClass();
        page.onJsCallForFamilyTask("banner", 0, 100, 360, 350);
        page.onJsCallForFamilyTask("tabs", 0, 400, 360, 450);
        int read = 0;
        for (JsCallClass.ViewClass part : page.getViewMap().values()) {
            // the page's thread reports its list between two steps of the UI thread's read
            page.onJsCallForFamilyTask("list", 0, 500, 360, 900);
            read++;
        }
        assertEquals(2, read);
        assertEquals(3, page.getViewMap().size());
        assertEquals(400f, page.getViewMap().get("list").getHeight(), 0f);
    }
}
