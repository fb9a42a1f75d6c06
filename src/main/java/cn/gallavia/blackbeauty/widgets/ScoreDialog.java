package cn.gallavia.blackbeauty.widgets;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.functions.Consumer;

/**
 * The score pop-up under the newer package name: it is cn.symetix.gallavia.widget.ScoreDialog,
 * whose line-score click can also go to an Rx Consumer.
 */
public class ScoreDialog extends cn.symetix.gallavia.widget.ScoreDialog {

	public ScoreDialog(@NonNull Context context) {
		super(context);
	}

	/** The consumer is handed this dialog when the line score is tapped. */
	public void setChildClickListener(final Consumer<Object> consumer) {
		setChildClickListener(new OnChildClickListener() {
			@Override
			public void onLineScoreClicked() {
				try {
					consumer.accept(ScoreDialog.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
