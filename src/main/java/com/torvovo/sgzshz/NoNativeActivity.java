/*
 * Startup activity that shows a full-screen fade-in splash and then either a privacy consent
 * screen or, once consent was stored, MainActivity. Control runs onCreate → startSplash (collects
 * drawable ids) → play (builds the layout) → showSplash, which chains one fade per id →
 * onSplashStop → initDialog. initDialog reads the consent flag from SPUtil. Without the flag,
 * initPrivacyView builds a text with five clickable links that open pages in a browser. Agree
 * stores the flag and starts MainActivity, and cancel ends the process without storing it.
 */
package com.torvovo.sgzshz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.sgzshz.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class NoNativeActivity extends Activity {
    private static final String TAG = "PrivacyPolicy";
    private TextView tvContent;
    private Button btnAgree;
    private Button btnCancel;

    /**
     * SPUtil key for the consent flag; once it is true, later launches skip the privacy screen.
     */
    private static  String _agreedSymbol = "AGREE_HQ_SERVICE";

    private RelativeLayout splashLayout;
    /**
     * Set by showSplash when a fade starts; while it is true, showSplash returns at once for any
     * index still inside splashIds.
     */
    private boolean isAnimating = false;

    /**
     * Drawable ids shown in order by showSplash; startSplash adds the single entry.
     */
    private List<Integer> splashIds=new ArrayList<>();
    private ImageView splashImage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startSplash();
        play();
    }

    public void startSplash(){
        // getIdentifier returns 0 when no drawable named splash exists; the value is added either
        // way.
        int identify=getResources().getIdentifier( "splash", "drawable",  getPackageName() );
        splashIds.add(identify);
    }

    private static  Animation createSplashAnimation() {

        //淡入
        AlphaAnimation alphaIn = new AlphaAnimation(0.0f,1.0f);
        alphaIn.setInterpolator(new DecelerateInterpolator());
        alphaIn.setDuration(500L);
        //淡出
        AlphaAnimation alphaOut = new AlphaAnimation(1.0f,0.0f);
        alphaOut.setInterpolator(new AccelerateInterpolator());
        alphaOut.setStartOffset(1500L);
        alphaOut.setDuration(500L);
        //组合动画
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaIn);
        animationSet.addAnimation(alphaOut);
        return animationSet;
    }
    /**
     * Index i fades in over 500 ms. When the fade ends, the layout is hidden and i + 1 is tried.
     * Past the end of the list, the layout is shown again and onSplashStop runs. With one id:
     * showSplash(0) fades it in, its end calls showSplash(1), the size 1 is not greater than 1,
     * and onSplashStop follows.
     */
    private void showSplash(final int i){
        if(splashIds.size() > i) {
            if (isAnimating) return;
            isAnimating = true;
            splashImage.setImageResource(splashIds.get(i));
            //淡入
            AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
            alphaIn.setInterpolator(new DecelerateInterpolator());
            alphaIn.setDuration(500L);
            //组合动画
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaIn);

            animationSet.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    splashLayout.setVisibility(View.INVISIBLE);
                    showSplash(i + 1);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // play leaves the layout invisible, so it is made visible once the fade has started.
            splashLayout.startAnimation(animationSet);
            splashLayout.setVisibility(View.VISIBLE);
        }else{
            splashLayout.setVisibility(View.VISIBLE);
            onSplashStop();
        }
    }


    public void onSplashStop() {
        Log.d("GameApplication","onSplashStop");
        initDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If splashIds were empty, showSplash(0) would go straight to onSplashStop without a visible
     * splash.
     */
    private void play() {
        splashLayout = new RelativeLayout(this);
        splashLayout.setBackgroundColor(Color.WHITE);
        splashLayout.invalidate();
        splashLayout.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        splashImage = new ImageView(this);
        // CENTER draws the image at its own size, centered, without scaling, on the white
        // background.
        splashImage.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        splashLayout.addView(splashImage, lp);
        setContentView(splashLayout, relativeLayoutParam);
        showSplash(0);
    }

    /**
     * The layout must be set before initViews looks up views in it, and views must exist before
     * setupContent and setupListeners use them.
     */
    private void initPrivacyView() {
        setFullScreen();
        setContentView(R.layout.dialog_privacy_policy);
        initViews();
        setupContent();
        setupListeners();
    }
    /**
     * Sets the fullscreen flag and sticky immersive mode with the navigation bar hidden, and makes
     * the decor background transparent. Exceptions are logged and not rethrown.
     */
    private void setFullScreen() {
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,  // 使用FLAG_FULLSCREEN
                    WindowManager.LayoutParams.FLAG_FULLSCREEN   // 使用FLAG_FULLSCREEN
            );

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );

            getWindow().getDecorView().setBackgroundColor(0x00000000);
            Log.e(TAG, "setFullScreen: Full screen mode set successfully");
        } catch (Exception e) {
            Log.e(TAG, "setFullScreen: Error setting full screen", e);
        }
    }

    private void initViews() {
        try {
            // findViewById returns null for an id missing from the layout instead of throwing; the
            // later setup steps then fail and only log.
            tvContent = findViewById(R.id.tv_content);
            btnAgree = findViewById(R.id.btn_agree);
            btnCancel = findViewById(R.id.btn_cancel);

            Log.e(TAG, "initViews: Views initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "initViews: Error initializing views", e);
        }
    }

    private void setupContent() {
        try {
            // 使用getString()获取字符串资源
            String text1 = getString(R.string.privacy_view_text1);
            String privacy1 = getString(R.string.privacy_view_privacy1);
            String and = getString(R.string.privacy_view_and);
            String privacy2 = getString(R.string.privacy_view_privacy2);
            String text2 = getString(R.string.privacy_view_text2);
            String privacy3 = getString(R.string.privacy_view_privacy3);
            String privacy4 = getString(R.string.privacy_view_privacy4);
            String privacy5 = getString(R.string.privacy_view_privacy5);
             // Offsets below depend on this exact order: text1, privacy1, and, privacy2, text2,
             // privacy3, privacy4, privacy5, then four spaces. Each span starts at the previous
             // span's end plus any plain piece between them. Example with lengths text1 10,
             // privacy1 6, and 1, privacy2 6, text2 20 and 8 for each of privacy3 to privacy5
             // gives spans 10–16, 17–23, 43–51, 51–59 and 59–67.
             String fullText = text1 + privacy1 + and + privacy2 + text2 + privacy3+ privacy4+ privacy5 + "    ";

            // 创建SpannableString以设置富文本样式
            SpannableString spannableString = new SpannableString(fullText);

            // 为第一个privacy设置颜色和点击事件
            int startIndex1 = text1.length();
            int endIndex1 = startIndex1 + privacy1.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.e(TAG, "onClick: User agreement clicked");
                    onUserAgreementClicked();
                }
            }, startIndex1, endIndex1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.click_txt_color)), startIndex1, endIndex1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 为第二个privacy设置颜色和点击事件
            int startIndex2 = startIndex1 + privacy1.length() + and.length();
            int endIndex2 = startIndex2 + privacy2.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.e(TAG, "onClick: Privacy policy clicked");
                    onPrivacyPolicyClicked();
                }
            }, startIndex2, endIndex2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.click_txt_color)), startIndex2, endIndex2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex3 = startIndex2 + privacy2.length() + text2.length();
            int endIndex3 = startIndex3 + privacy3.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.e(TAG, "onClick: Privacy policy clicked");
                    onThirdShareList();
                }
            }, startIndex3, endIndex3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.click_txt_color)), startIndex3, endIndex3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex4 = startIndex3 + privacy3.length();
            int endIndex4 = startIndex4 + privacy4.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.e(TAG, "onClick: Privacy policy clicked");
                    onPersonalInfoList();
                }
            }, startIndex4, endIndex4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.click_txt_color)), startIndex4, endIndex4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex5 = startIndex4 + privacy4.length();
            int endIndex5 = startIndex5 + privacy5.length();
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.e(TAG, "onClick: Privacy policy clicked");
                    onChildPrivateCheck();
                }
            }, startIndex5, endIndex5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.click_txt_color)), startIndex5, endIndex5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what turns taps on the ClickableSpans into onClick calls.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(spannableString);

            Log.e(TAG, "setupContent: Content setup completed");
        } catch (Exception e) {
            Log.e(TAG, "setupContent: Error setting up content", e);
        }
    }

    private void setupListeners() {
        try {
            // A null button from initViews throws here; the exception is caught and logged, and
            // that button then has no action.
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick: Agree button clicked");
                    onAgreeClicked();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick: Cancel button clicked");
                    onCancelClicked();
                }
            });

            Log.e(TAG, "setupListeners: Listeners setup completed");
        } catch (Exception e) {
            Log.e(TAG, "setupListeners: Error setting up listeners", e);
        }
    }

    private void initDialog() {
        // Defaults to false when the key is absent, so a first launch always shows the privacy
        // screen.
        boolean _agreedSymbolValue = SPUtil.get(getApplication(), _agreedSymbol, false);
        if (_agreedSymbolValue == false) {
            initPrivacyView();
        }else {
            jumpGameActivity();
        }
    }

    private void loadUrl(String url) {
        Log.d("NoNativeActivity", "loadUrl = " + url);
        // startActivity throws ActivityNotFoundException when no app can handle the ACTION_VIEW
        // intent.
        Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openBrowser);
    }

    // 用户协议点击事件
    public void onUserAgreementClicked() {
        // SdkManager.IsDouYin() selects a different string resource for the address.
        if (SdkManager.IsDouYin()) {
            loadUrl(this.getResources().getString(R.string.url_service_douyin));
        } else {
            loadUrl(this.getResources().getString(R.string.url_service));
        }
    }

    // 隐私政策点击事件
    public void onPrivacyPolicyClicked() {
        if (SdkManager.IsDouYin()) {
            loadUrl(this.getResources().getString(R.string.url_private_douyin));
        } else {
            loadUrl(this.getResources().getString(R.string.url_private));
        }
    }

    /**
     * The third to fifth spans open fixed addresses written here rather than string resources.
     */
    public void onChildPrivateCheck() {
        loadUrl("https://policy.example/ertong.html");
    }

    public void onPersonalInfoList() {
        loadUrl("https://policy.example/personInfo.html");
    }

    public void onThirdShareList() {
        loadUrl("https://policy.example/listofthirdparty.html");
    }

    // 同意按钮点击事件
    public void onAgreeClicked() {
        // The flag is stored before leaving, so the next launch goes from the splash straight to
        // MainActivity.
        SPUtil.put(getApplication(), _agreedSymbol, true);
        jumpGameActivity();
    }

    // 不同意按钮点击事件
    public void onCancelClicked() {
        // Ends the whole process without storing the flag, so the next launch shows the splash and
        // the privacy screen again.
        System.exit(0);
    }

    public void jumpGameActivity() {
        Log.d("NoNativeActivity", "jumpGameActivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes this activity, so pressing back in MainActivity does not return to the
        // splash or the privacy screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
