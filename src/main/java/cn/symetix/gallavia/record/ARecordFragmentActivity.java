/*
 * RecordFragmentActivity subclass that adds nothing; onCreate only defers to the parent.
 */
package cn.symetix.gallavia.record;

import android.os.Bundle;

public class ARecordFragmentActivity extends RecordFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
