/*
 * Watches a stream of Long values for the activity. When the value 6 arrives, it hides the
 * controls, disposes the subscription and clears the field so nothing further is handled.
 */
package cn.symetix.gallavia.mv;

import io.reactivex.functions.Consumer;

class RecordMvBaseActivity$8 implements Consumer<Long> {

    final RecordMvBaseActivity this$0;

    RecordMvBaseActivity$8(RecordMvBaseActivity recordMvBaseActivity) {
        this.this$0 = recordMvBaseActivity;
    }

    @Override
    public void accept(Long it) throws Exception {
        if (it == 6) {
            this.this$0.hideControls();
            this.this$0.disposable.dispose();
            this.this$0.disposable = null;
        }
    }
}
