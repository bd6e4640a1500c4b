/*
 * Non-cancelable dialog showing an agreement text in which two substrings, taken from string
 * resources, become colored clickable links, next to a checkbox and agree and disagree buttons.
 * Every interaction is reported through one OnBtnClickListener as one of four int codes, and the
 * listener must be set before the user taps anything because each handler calls it without a null
 * check. Agreeing is reported only while the checkbox is ticked; otherwise a toast appears and
 * nothing is reported. The dialog never dismisses itself, so closing it is left to the listener.
 */
package com.torvovo.sgzshz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class MyPrivacyDialog extends Dialog {

    /**
     * Span bounds found in initView. They are static, so all instances share them and each
     * initView overwrites them.
     */
    private static int START_AG;
    private static int END_AG;
    private static int START_SECRET;
    private static int END_SECRET;

    private CheckBox checkBox;
    private TextView checkBoxText;
    private Context context;

    private OnBtnClickListener listener;

    /**
     * The clickType values passed to OnBtnClickListener.onClick.
     */
    public static final int AGREEMENT_TEXT_CLICK = 0x01;
    public static final int SECRET_TEXT_CLICK = 0x02;
    public static final int AGREE_BTN_CLICK =0x03;
    public static final int NOT_AGREE_BTN_CLICK = 0x04;

    public MyPrivacyDialog(Context context) {
        super(context);
        this.context=context;
    }

    public interface OnBtnClickListener{
        public void onClick(int clickType);
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
        listener=onBtnClickListener;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only what the layout itself draws visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_my_privacy);
        initView();
    }

    private void initView() {

        TextView userArgTv = findViewById(R.id.userArgTv);
        userArgTv.setMovementMethod(LinkMovementMethod.getInstance());
        userArgTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        TextView thirdPart = findViewById(R.id.thirdPart);
        thirdPart.setMovementMethod(LinkMovementMethod.getInstance());
        thirdPart.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        checkBox = findViewById(R.id.checkBox);
        checkBoxText = findViewById(R.id.checkBoxText);

        String content = context.getResources().getString(R.string.user_agree);
        String user_Service = context.getResources().getString(R.string.user_service);
        String user_private = context.getResources().getString(R.string.user_private);

        // indexOf finds only the first occurrence and returns -1 if the substring is missing;
        // setSpan then rejects the negative start with an IndexOutOfBoundsException. Example:
        // content "Read [Terms] and [Privacy]" with user_service "[Terms]" gives START_AG 5 and
        // END_AG 12.
        START_AG = content.indexOf(user_Service);
        END_AG = START_AG + user_Service.length();

        START_SECRET = content.indexOf(user_private);
        END_SECRET = START_SECRET + user_private.length();

        SpannableString spannableString = new SpannableString(content);

        //设置颜色和处理点击事件的Span
        ForegroundColorSpan  protocolSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.click_txt_color));
        ForegroundColorSpan  privacySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.click_txt_color));

        //设置下划线的Span
        UnderlineSpan undProtocolSpan = new UnderlineSpan();
        UnderlineSpan undPrivacySpan = new UnderlineSpan();

        // A tap reports AGREEMENT_TEXT_CLICK. updateDrawState replaces the default link look with
        // the click color, no shadow and no underline; the underline comes from the separate
        // UnderlineSpan instead.
        ClickableSpan protocolConSpan  = new ClickableSpan() {    //可点击的Span
            @Override
            public void onClick(View widget) {
                listener.onClick(AGREEMENT_TEXT_CLICK);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);   //隐藏带有连接的下滑线
                ds.setColor(context.getResources().getColor(R.color.click_txt_color));
                ds.clearShadowLayer();
            }
        };

        // Same as protocolConSpan but reports SECRET_TEXT_CLICK.
        ClickableSpan privacyConSpan  = new ClickableSpan() {    //可点击的Span
            @Override
            public void onClick(View widget) {
                listener.onClick(SECRET_TEXT_CLICK);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.click_txt_color));
                ds.setUnderlineText(false);   //隐藏带有连接的下滑线
                ds.clearShadowLayer();
            }
        };

        // Without the checkbox ticked, a long toast with user_read is shown centered, and the
        // listener is not called.
        findViewById(R.id.agreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()){
                    listener.onClick(AGREE_BTN_CLICK);
                }else{
                    Toast toast = Toast.makeText(getContext(), R.string.user_read, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            }
        });

        findViewById(R.id.notAgreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(NOT_AGREE_BTN_CLICK);
            }
        });

        // Color and click cover the whole substring, but the underline is shortened by one
        // character at each end; with bounds 5 and 12 it covers 6 to 11, leaving out the first and
        // last characters (for example bracket marks). A substring of one character gives an
        // underline start greater than its end, which setSpan rejects.
        spannableString.setSpan(protocolSpan, START_AG, END_AG, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //设置颜色
        spannableString.setSpan(undProtocolSpan, START_AG+1, END_AG-1 , Spannable.SPAN_EXCLUSIVE_INCLUSIVE); //设置下划线
        spannableString.setSpan(protocolConSpan, START_AG, END_AG, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  //设置点击

        spannableString.setSpan(privacySpan, START_SECRET, END_SECRET, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(undPrivacySpan, START_SECRET+1, END_SECRET-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacyConSpan, START_SECRET, END_SECRET, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod on checkBoxText lets the ClickableSpans respond to taps, and a
        // transparent highlight hides the press color.
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());
        checkBoxText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        checkBoxText.setText(spannableString);


        // Neither the back key nor a touch outside closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
