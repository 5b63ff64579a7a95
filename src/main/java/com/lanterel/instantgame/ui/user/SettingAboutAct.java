/*
 * Builds the about screen: the topbar title, a version line prefixed by the build's network
 * environment setting, and an agreement text whose linked span opens the user agreement screen. It
 * also has a dialog helper that shows a terms asset read into a string by getFromAssets.
 */
package com.lanterel.instantgame.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import basic.common.config.Constants;
import basic.common.util.AndroidSysUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;

import java.io.InputStream;

public class SettingAboutAct extends AbsBaseFragmentActivity {
    private TextView tv_agree;
    private TextView versions;

    @Override
    protected void setUpView(View rootView) {
        Topbar topbar = (Topbar) rootView.findViewById(R.id.topbar);
        tv_agree = (TextView) rootView.findViewById(R.id.tv_agree);
        versions = (TextView) rootView.findViewById(R.id.versions);

        topbar.showConfig("关于");
        // switchNetEvn 1 prefixes the development label and 2 the test label; any other value
        // leaves only the version label and the number from AndroidSysUtil.getVersion.
        versions.setText((Constants.switchNetEvn == 1 ? "开发" : (Constants.switchNetEvn == 2 ? "测试" : "")) + "版本  " + AndroidSysUtil.getVersion(this));
        initAgreeText();
    }


    public void initAgreeText() {
        String text = "" + "开心小游戏用户协议" + "";
        try {
            SpannableString sp = new SpannableString(text);
            {
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.public_txt_color_ff3f47f4));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        IntentHelper.gotoUserAgreementAct(context);
                    }
                };
                // The span bounds come from indexOf on the title, so they still cover it if words
                // are placed around it; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
                // edge out of the link.
                sp.setSpan(span, text.indexOf("开心小游戏用户协议"), text.indexOf("开心小游戏用户协议") + "开心小游戏用户协议".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
            // highlight hides the colour it would paint behind a pressed link.
            tv_agree.setHighlightColor(getResources().getColor(R.color.transparent));
            tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
            tv_agree.setText(sp);
        } catch (Exception e) {
            // Any failure in building the span falls back to the plain title with no link.
            e.printStackTrace();
            tv_agree.setText(text);
        }
    }

    private void showServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getFromAssets("terms_of_service.txt"));
        // The listener does nothing, so the button only closes the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Reads the asset into one buffer sized by in.available() and decodes it as UTF-8; a failure
     * to open or read returns the empty string.
     */
    public String getFromAssets(String fileName) {
        String Result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            Result = new String(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_set_about;
    }
}
