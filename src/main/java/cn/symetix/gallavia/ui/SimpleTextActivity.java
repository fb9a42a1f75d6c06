/*
 * Displays a title and a block of text passed in the launching Intent, with a back button that
 * closes the screen.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;

public class SimpleTextActivity extends BaseFragmentActivity {


    @BindView(R.id.head_title)
    TextView head_title;
    @BindView(R.id.content_tv)
    TextView content_tv;




    /**
     * Stores title and content under the "title" and "content" extras that onCreate reads; a
     * missing extra reads as null and leaves that text view empty.
     */
    public static void launche(Context context, String title, String content) {
        Intent intent = new Intent(context, SimpleTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        // Must follow setContentView so the bound views exist; it fills head_title and content_tv
        // before they are used below.
        ButterKnife.bind(this);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        head_title.setText(title);
        content_tv.setText(content);
    }


    @OnClick(R.id.head_back)
    public void onClick(View view) {
        finish();
    }
}
