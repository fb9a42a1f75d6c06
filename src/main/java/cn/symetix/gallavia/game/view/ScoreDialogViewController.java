/*
 * Shows a player's score summary: the constructor inflates the layout and binds its views, callers
 * set the total, gift and jiaoHao scores plus a level and a user, and updateView writes them out.
 * The star image is chosen by level, numbers are grouped with commas, and the avatar is loaded
 * only when a user was set. clean drops the Activity reference.
 */
package cn.symetix.gallavia.game.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.GlideApp;

import java.text.DecimalFormat;

public class ScoreDialogViewController {
    @BindView(R.id.score_star)
    ImageView scoreStar;
    @BindView(R.id.tv_score)
    TextView score;
    @BindView(R.id.iv_avatar)
    ImageView avatar;
    @BindView(R.id.tv_gift_score)
    TextView giftScore;

    @BindView(R.id.tv_jiaohao_score)
    TextView jiaoHaoScore;
    private Activity mContext = null;
    private View mView = null;
    private int mTotalScore = 0;
    private int mGiftScore = 0;
    private int mJiaoHoaScore = 0;
    private int mLevel;
    private User mUser;


    public static ScoreDialogViewController newInstance(Activity context) {
        return new ScoreDialogViewController(context);
    }

    private ScoreDialogViewController(Activity context) {
        mContext = context;
        mView = createView(context.getLayoutInflater(), null);
    }

    public View getView() {
        return mView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_dialog_score, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public ScoreDialogViewController setScore(int score, int giftScore, int jiaoHaoScore) {
        this.mTotalScore = score;
        this.mGiftScore = giftScore;
        this.mJiaoHoaScore = jiaoHaoScore;
        return this;
    }

    public ScoreDialogViewController setLevel(int level) {
        this.mLevel = level;
        return this;
    }

    public ScoreDialogViewController setUser(User user) {
        this.mUser = user;

        return this;
    }

    public void updateView() {

        setScoreStar(mLevel);
        // ",###" groups digits in threes, e.g. 1234567 becomes 1,234,567, and 0 prints as 0.
        DecimalFormat decimalFormat = new DecimalFormat(",###");//格式化设置
        score.setText(decimalFormat.format(mTotalScore));
        // A null user leaves the avatar view as it was.
        if(mUser != null){
            GlideApp.with(mContext).load(mUser.getFace(User.FACE_SIZE.MID)).circleCrop().into(avatar);
        }

        // The two part scores get the 分 suffix; the total does not.
        giftScore.setText(decimalFormat.format(mGiftScore) + "分");
        jiaoHaoScore.setText(decimalFormat.format(mJiaoHoaScore) + "分");

    }

    public void clean() {

        // Only the Activity reference is dropped; the view and stored values stay.
        mContext = null;

    }

    // 设置评价星级
    private void setScoreStar(int level) {
        // Only levels 1 to 3 have a star image; any other level leaves the current drawable in
        // place.
        switch (level) {
            case 1:
                scoreStar.setImageResource(R.drawable.nrm_score_level_1);
                break;
            case 2:
                scoreStar.setImageResource(R.drawable.nrm_score_level_2);
                break;
            case 3:
                scoreStar.setImageResource(R.drawable.nrm_score_level_3);
                break;
        }
    }
}
