/*
 * Checks EditActivity as opened through IntentHelper.openEdit. Each test builds a plain caller
 * activity, takes the Intent it started, builds EditActivity from that Intent, and drives the
 * input and the topbar's right button. The first test covers the empty-input toast, the
 * 10-character cap with its overflow counter, and the OK result that carries the edited text. The
 * second covers the format toasts in mobile and email modes, where the screen must stay open.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import basic.common.widget.activity.EditActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** IntentHelper.openEdit：空内容和超出字数有提示，改好的文字回给调用方。 */
    @Test
    public void editedTextComesBackAndInputChecksShowTheirMessages() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The mode flags are OR-ed together, and 10 is the length limit that the truncation check
        // below relies on. Among the strings that follow is the initial text, which the input must
        // show once built.
        IntentHelper.openEdit(caller, 7, EditActivity.MODE_SINGLE_LINE | EditActivity.MODE_SHOW_COUNT, 10,
                "请输入昵称", "修改昵称", "老王", null, "保存", 0);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), started.getComponent().getClassName());

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, started).setup().get();
        EditText input = edit.findViewById(R.id.group_editview);
        assertEquals("老王", input.getText().toString());
        Topbar topbar = edit.findViewById(R.id.topbar);
        // The save button is reached by position: the first child of the topbar's second child.
        // This is the same lookup rightButton performs.
        View save = ((ViewGroup) topbar.getChildAt(1)).getChildAt(0);

        input.setText("");
        save.performClick();
        // An empty input must only toast; the screen is not closed here.
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());

        // Twelve characters are set but only the first ten remain. The limit of 10 is therefore
        // enforced while text is entered, and the count-out indicator becomes visible.
        input.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", input.getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.group_editview_count_out_tv).getVisibility());

        input.setText("小王");
        // Valid text within the limit closes the screen with RESULT_OK and returns the text under
        // KEY_RETURN_VALUE.
        save.performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("小王", shadowOf(edit).getResultIntent().getStringExtra(EditActivity.KEY_RETURN_VALUE));
    }

    /** 手机号和邮箱模式：格式不对时各有提示，不返回。 */
    @Test
    public void mobileAndEmailModesRefuseWrongFormat() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentHelper.openEdit(caller, 8, EditActivity.MODE_SINGLE_LINE | EditActivity.MODE_MOBILEPHONE, 11,
                null, "手机号", "", null, "保存", 0);
        EditActivity phone = Robolectric.buildActivity(EditActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) phone.findViewById(R.id.group_editview)).setText("12345678901");
        rightButton(phone).performClick();
        assertEquals("请填写\"1(3/5/8)\" 开始的11位手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());

        IntentHelper.openEdit(caller, 9, EditActivity.MODE_EMAIL, 50, null, "邮箱", "", null, "保存", 0);
        // In email mode the text field is group_actv, not group_editview as in the other modes, so
        // the next line targets that view.
        EditActivity email = Robolectric.buildActivity(EditActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ((EditText) email.findViewById(R.id.group_actv)).setText("name@");
        rightButton(email).performClick();
        assertEquals("请填写正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
    }

    /**
     * Returns the topbar's right button by child position. It depends on the topbar's child order,
     * so changing that layout breaks every caller of this method.
     */
    private static View rightButton(EditActivity edit) {
        Topbar topbar = edit.findViewById(R.id.topbar);
        return ((ViewGroup) topbar.getChildAt(1)).getChildAt(0);
    }
}
