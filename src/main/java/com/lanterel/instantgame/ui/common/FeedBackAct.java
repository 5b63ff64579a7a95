package com.lanterel.instantgame.ui.common;

import android.view.View;
import android.widget.EditText;

import basic.common.http.FunHttpResponseListener;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.HttpHandler;

import org.json.JSONObject;

/**
 * 意见反馈：填写内容后提交，内容为空时不提交
 */
public class FeedBackAct extends AbsBaseFragmentActivity {

    private EditText et_content;

    @Override
    protected int getInflateLayout() {
        return R.layout.act_feed_back;
    }

    @Override
    protected void setUpView(View view) {
        Topbar topbar = $(R.id.topbar);
        topbar.showConfig("意见反馈", true, false, false);
        et_content = $(R.id.et_content);
        $(R.id.tv_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String content = et_content.getText().toString().trim();
        if (StrUtil.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        showProgressDialog();
        HttpHandler.feedback(content, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject data) {
                dismissProgressDialog();
                showToast("提交成功，感谢您的反馈");
                finish();
            }

            @Override
            public void onError(Object tag, String e) {
                dismissProgressDialog();
                showToast(StrUtil.isEmpty(e) ? "提交失败，请重试" : e);
            }
        });
    }
}
