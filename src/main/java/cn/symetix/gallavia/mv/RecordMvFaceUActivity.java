/*
 * Recording screen with no video or face-change behaviour: all four hooks have empty bodies.
 */
package cn.symetix.gallavia.mv;

public class RecordMvFaceUActivity extends RecordMvBaseActivity {

    @Override
    public void initVideo() {
    }

    @Override
    public void initViewChangeFace() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void cleanVideo() {
    }
}
