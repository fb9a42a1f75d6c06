/*
 * Hosts a single VerificationFragment in a FrameLayout built in code. Callers start it through
 * launch with an EnterPhoneFragment.Type, a phone number and optionally a password, all passed as
 * intent extras. On first creation onCreate reads the extras and pushes a new fragment; after
 * recreation it looks up the restored one instead. Activity results are forwarded to that
 * fragment, and the soft keyboard is hidden on back and on finish.
 */
package cn.gallavia.blackbeauty.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.login.fragment.VerificationFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

public class VerificationActivity extends BaseFragmentActivity {
  VerificationFragment sf_new;

  /**
   * With this overload no "password" extra is set, so onCreate reads null and the fragment gets a
   * null password.
   */
  public static void launch(Context context, cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment.Type type, String phone) {
    Intent intent = new Intent(context, VerificationActivity.class);
    // type is stored as a Serializable extra and read back with getSerializableExtra and a cast in
    // onCreate.
    intent.putExtra("type",type);
    intent.putExtra("phone",phone);
    context.startActivity(intent);
  }

  public static void launch(Context context, cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment.Type type, String phone, String passWord){
    Intent intent = new Intent(context, VerificationActivity.class);
    intent.putExtra("type",type);
    intent.putExtra("phone",phone);
    intent.putExtra("password",passWord);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout frameLayout=new FrameLayout(this);
    // This container id is also passed to KShareUtil.push and findFragmentById, so all three
    // places must use the same value.
    frameLayout.setId(49);
    setContentView(frameLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    // The fragment is built only on first creation. After recreation sf_new is the restored one.
    if(savedInstanceState!=null){
      // If the container holds no fragment, sf_new stays null, which onActivityResult checks
      // before forwarding.
      sf_new = (VerificationFragment) getSupportFragmentManager().findFragmentById(49);
    }else{
      cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment.Type type = (cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment.Type) getIntent().getSerializableExtra("type");
      String phone= getIntent().getStringExtra("phone");
      String passWords = getIntent().getStringExtra("password");
      sf_new = VerificationFragment.Companion.getInstance( type,phone,passWords);
      KShareUtil.push(VerificationActivity.this, sf_new,49);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    setStatusBarHolderViewHeight();
  }

  @Override
  protected void initImmersionBar() {
    mImmersionBar = ImmersionBar.with(this);
    mImmersionBar.statusBarDarkFont(isLightTheme());
    // In the light theme the status bar gets dark icons on status_bar_color; otherwise it gets
    // light icons on bb_navbar_background.
    mImmersionBar.statusBarColor(isLightTheme()? cn.symetix.gallavia.R.color.status_bar_color : cn.symetix.gallavia.R.color.bb_navbar_background);
    mImmersionBar.isSetFlaglayoutFullScreen(false);
    mImmersionBar.init();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    KShareUtil.hideSoftInputFromActivity(this);
  }

  @Override
  public void finish() {
    super.finish();
    KShareUtil.hideSoftInputFromActivity(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(sf_new!=null){
      // Results that reach the activity are passed on by hand so the hosted fragment can handle
      // them too.
      sf_new.onActivityResult(requestCode,resultCode,data);
    }
  }

  /**
   * Runs on every onResume. It finds title_layout_rel and sets its top margin to 0, and returns
   * without change when that view is absent or its layout params carry no margins.
   */
  public void setStatusBarHolderViewHeight() {
    View view = findViewById(cn.symetix.gallavia.R.id.title_layout_rel);
    if(view == null){
      return;
    }
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if(!(layoutParams instanceof ViewGroup.MarginLayoutParams)) return;
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
    int height = 0;
    lp.topMargin = height;
    view.setLayoutParams(lp);
  }
}
