/*
 * Handles the result of a permission request for RecordMusicFragment2: denial finishes the hosting
 * activity, and a grant goes on to the fragment's startBtnClick.
 */
package cn.symetix.gallavia.record.realtime;

import cn.gallavia.requestpermission.RequestPermissionUtils;

class RecordMusicFragment2$64 implements RequestPermissionUtils.PermissionListener {

    final RecordMusicFragment2 this$0;

    RecordMusicFragment2$64(RecordMusicFragment2 recordmusicfragment2) {
        this.this$0 = recordmusicfragment2;
    }

    @Override
    public void onPermissionDenied() {
        this$0.getActivity().finish();
    }

    @Override
    public void onPermissionGranted() {
        this$0.startBtnClick();
    }
}
