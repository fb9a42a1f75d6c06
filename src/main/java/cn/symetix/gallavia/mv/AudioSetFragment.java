/*
 * Hosts the audio tuning controls in a fragment whose layout supplies their container view.
 * setSongStudio must be called before the view is created, because onCreateView passes the studio
 * and the bound container to a new TongingControl set to delay mode. When the view is destroyed
 * the control saves its toning settings, is cleaned and is released.
 */
package cn.symetix.gallavia.mv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.TongingControl;

import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

public class AudioSetFragment extends Fragment {

    private static final String TAG = "AudioSetFragment";
    /**
     * Assigned by the view binding in onCreateView; not private so the binding class in this
     * package can write it.
     */
    protected ViewGroup audioSetLayout;

    private TongingControl tongingPopupWindow;

    private BaseSongStudio mSongStudio;

    public AudioSetFragment() {
        super();
    }

    public static AudioSetFragment newInstance() {
        AudioSetFragment fragment = new AudioSetFragment();
        Bundle args = new Bundle();
        // The arguments stay empty; the studio is set only through setSongStudio and is not kept
        // in them.
        fragment.setArguments(args);
        return fragment;
    }

    public void setSongStudio(BaseSongStudio songStudio) {
        this.mSongStudio = songStudio;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_set, container, false);
        // Binding has to come before the control is built, since audioSetLayout is null until
        // then.
        ButterKnife.bind(this, root);
        tongingPopupWindow = new TongingControl(this, mSongStudio, audioSetLayout);
        tongingPopupWindow.setDelayMode();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        ULog.d(TAG, "onDestroyView: " + this + "; mSongStudio: " + mSongStudio);
        // The null check and reset make the save and clean run once per created view.
        if (tongingPopupWindow != null) {
            tongingPopupWindow.saveToningSetting();
            tongingPopupWindow.clean();
            tongingPopupWindow = null;
        }
        super.onDestroyView();
    }
}
