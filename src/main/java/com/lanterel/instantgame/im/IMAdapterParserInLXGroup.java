/*
 * Specialises the high-performance IM parser for group chats by overriding its rendering hooks.
 * Digit runs in message text become coloured clickable spans that open a dial, copy or add-contact
 * menu. System notices are handled case by case: a non-friend hint, a recall notice that may offer
 * re-editing, say-hi cards driven by an extJson flag, and new-owner and friends-joined notices
 * laid over the default text. Logo display, logo long-press and nickname use the current account
 * from LXApplication, and the logo also follows the anonymous-chat check. Actions that leave the
 * list are posted on EventBus as Intent objects carrying an action string and extras.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.log.LoggerUtil;
import basic.common.util.ClipboardUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.widget.adapter.BaseViewHodler;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusClickableSpan;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.FixedLinkMovementMethod;

import com.lanterel.instantgame.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 群聊消息的解析显示
 */

public class IMAdapterParserInLXGroup extends IMAdapterParserHighPerformance {

    public IMAdapterParserInLXGroup(Activity ac) {
        super(ac);
    }

    @Override
    protected CharSequence checkHasNumbers(final int position, String text, final TextView textView, final IM currentIm) {
        // p bounds a digit run to 7 to 23 chars and p2 finds runs of 7 or more. p3 finds one to
        // four groups of at least three digits, each optionally followed by one whitespace char,
        // so a spaced number matches as one piece.
        Pattern p = Pattern.compile("[0-9]{7,23}");
        Pattern p2 = Pattern.compile("[0-9]{7,}");
        Pattern p3 = Pattern.compile("([0-9]{3,}\\s?){1,4}");
        Matcher m = p.matcher(text);
        Matcher numberMatcher2 = p2.matcher(text);
        Matcher numberMatcher3 = p3.matcher(text);
        SpannableString ss = new SpannableString(text);
        boolean hasNumber = false;
        int index = 0;
        // numberMatcher3 每次都要执行 find，所以不用短路的 ||
        while ((m.find(index) && numberMatcher2.find(index)) | numberMatcher3.find(index)) {
            int firstMatchStart;
            int firstMatchEnd;
            try {
                // start() throws IllegalStateException when p3's last find failed, which sends
                // control to the fallback using p's bounds and p2's end.
                firstMatchStart = numberMatcher3.start();

                index = numberMatcher3.end();
                // 过长的数字串不作为号码
                if (index - firstMatchStart > 27) {
                    // For example, four seven-digit groups each followed by a space span 32 chars,
                    // which is over 27. Index already points past them, so continue skips the span
                    // without finding the same match again, and hasNumber still becomes true.
                    hasNumber = true;
                    continue;
                }
                firstMatchEnd = index;
            } catch (Exception e) {
                // In the fallback, the span uses p's bounds but index advances to p2's end. For a
                // run longer than 23 digits, p2 ends beyond p, so the check below fails and no
                // span is made.
                firstMatchStart = m.start();
                firstMatchEnd = m.end();
                index = numberMatcher2.end();
            }


            // On the p3 path firstMatchEnd equals index, so this holds. It only fails on the
            // fallback when p2 reached further than p.
            if (firstMatchEnd >= index) {
                // Trimmed because p3 can take a trailing whitespace char. For example, in "call
                // 138 0013 8000 now" p3 matches from 5 to 19 including the last space; the trimmed
                // "138 0013 8000" is 13 chars, so chars 5 to 19 get a span. A lone "123 " trims to
                // 3 chars and stays plain text, though hasNumber still becomes true.
                final String curNumbers = text.substring(firstMatchStart, firstMatchEnd).trim();
                if (curNumbers.length() >= 7) {
                    CusClickableSpan span = new CusClickableSpan(curNumbers);
                    // When the low four bits of the item view type equal 1, the link takes the
                    // im_linkcolor_me colour; any other value gives im_linkcolor_other.
                    if ((getItemViewTypeInner(currentIm) & 0x0f) == 1) {
                        span.setColor(mContext.getResources().getColor(R.color.im_linkcolor_me));
                    } else {
                        span.setColor(mContext.getResources().getColor(R.color.im_linkcolor_other));
                    }
                    span.OnClcik(new CusClickableSpan.SetOnClickWithLongClickSupport() {
                        @Override
                        public void onViewLongClick() {
                            // Long-pressing a number forwards to the item long-click listener, if
                            // one is set, so the row's long-press handling still fires over a
                            // link.
                            if (onItemClickListener != null)
                                onItemClickListener.onItemLongClick(textView, currentIm, position);
                        }

                        @Override
                        public void onViewClick(View v) {
                            showNumbersFunctionDialog(curNumbers);
                        }
                    });
                    ss.setSpan(span, firstMatchStart, firstMatchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The next search starts at this match's end. On the fallback this moves index back
            // from p2's end to p's end, so the rest of a long run is scanned again.
            index = firstMatchEnd;
            hasNumber = true;
        }
        // Text with no match at all comes back as the original String, and the TextView's movement
        // method is left as it was.
        if (!hasNumber) {
            return text;
        } else {
            // Once any match was seen, the view gets FixedLinkMovementMethod for span clicks and
            // loses its own click and long-click flags. Long presses then reach the item listener
            // only through the span callback above.
            textView.setMovementMethod(FixedLinkMovementMethod.getInstance());
            textView.setClickable(false);
            textView.setLongClickable(false);
        }
        return ss;
    }

    /**
     * 显示号码功能选择框
     *
     * @param number
     */
    private void showNumbersFunctionDialog(final String number) {
        // Menu positions 0, 1 and 2 map, in the listener below, to dialling, copying to the
        // clipboard and inserting a contact.
        String[] strs = new String[]{"呼叫", "复制号码", "添加到手机通讯录"};
        CusListMenuDialog dialog = new CusListMenuDialog(mContext, strs);
        dialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
            @Override
            public void onDialogClick(BaseAdapter adapter, int position) {

                if (position == 0) {
                    call(number);
                }
                if (position == 1) {
                    ClipboardUtil.copyToClipboard(mContext, number);
                    LoggerUtil.show("已复制到剪贴板");
                }
                if (position == 2) {
                    // Each setType call replaces the type set before it, so raw_contact is the
                    // type sent, and the number goes in the PHONE extra.
                    Intent addContact = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                    addContact.setType("vnd.android.cursor.dir/person");
                    addContact.setType("vnd.android.cursor.dir/contact");
                    addContact.setType("vnd.android.cursor.dir/raw_contact");
                    addContact.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                    mContext.startActivity(addContact);
                }
            }
        });
        dialog.showBottomDialog();
    }

    /**
     * 打电话
     *
     * @param phoneNumber
     */
    private void call(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    @Override
    protected void dealSys(BaseViewHodler holder, final IM im) {
        // 非好友时提示发送朋友验证
        if (im.getMsg().endsWith("你还不是他（她）的朋友，请先发送朋友验证请求，对方验证通过后，才能聊天。发送朋友验证")) {
            // Only the trailing phrase becomes the link: because the message ends with it,
            // lastIndexOf points six chars before the end. The click posts an Intent with the
            // add-friend action on EventBus instead of starting anything, and the early return
            // skips the base rendering.
            TextView systemText = (TextView) holder.getView(R.id.noti);
            String userInputValue = im.getMsg();
            SpannableString spanStr = new SpannableString(userInputValue);
            systemText.setMovementMethod(FixedLinkMovementMethod.getInstance());
            CusClickableSpan span = new CusClickableSpan("发送朋友验证");
            span.OnClcik(new CusClickableSpan.SetOnClick() {
                @Override
                public void onViewClick(View v) {
                    Intent intent = new Intent("com.lianxi.lx.help.group.ACTION_SEND_ADD_FRIEND_MSG");
                    EventBus.getDefault().post(intent);
                }
            });
            spanStr.setSpan(span, userInputValue.lastIndexOf("发送朋友验证"), userInputValue.lastIndexOf("发送朋友验证") + "发送朋友验证".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            systemText.setText(spanStr);
            return;
        } else if (im.getMsg().startsWith("你撤回了一条消息")) {// 重新编辑
            // The re-edit link needs extJson to parse as JSON, self to equal 1, ext_content to be
            // non-empty and the message to be under five minutes old. Any miss or exception falls
            // back to super.dealSys.
            String extJson = im.getExtJson();
            try {
                JSONObject extObject = new JSONObject(extJson);
                int isSelf = extObject.optInt("self");
                if (isSelf != 1) {// 是自己撤回的才可以重新编辑
                    super.dealSys(holder, im);
                    return;
                }
                final String oriMsg = extObject.optString("ext_content");
                if (TextUtils.isEmpty(oriMsg)) {
                    super.dealSys(holder, im);
                    return;
                }
                TextView systemText = (TextView) holder.getView(R.id.noti);
                long now = System.currentTimeMillis();
                // Age is measured when the row is bound. For example, a message dated 299000 ms
                // ago is under the 300000 ms limit and shows the link, which then stays until the
                // row is bound again.
                if (now - im.getDate() >= 5 * 60 * 1000L) {// 超过5分钟不再显示重新编辑，执行默认的显示文本操作
                    super.dealSys(holder, im);
                    return;
                }
                // The link text is appended after a space and found with indexOf, so the span sits
                // on the first place the phrase occurs in the combined string.
                String userInputValue = im.getMsg() + " 重新编辑";
                systemText.setMovementMethod(FixedLinkMovementMethod.getInstance());
                SpannableString spanStr = new SpannableString(userInputValue);
                CusClickableSpan span = new CusClickableSpan("重新编辑");
                span.OnClcik(new CusClickableSpan.SetOnClick() {

                    @Override
                    public void onViewClick(View v) {
                        Intent intent = new Intent("com.lianxi.lx.help.group.ACTION_REVOCATION_RE_EDIT");
                        // The recalled text from ext_content travels as the msg extra of the
                        // Intent posted on EventBus.
                        intent.putExtra("msg", oriMsg);
                        EventBus.getDefault().post(intent);
                    }
                });
                spanStr.setSpan(span, userInputValue.indexOf("重新编辑"), userInputValue.indexOf("重新编辑") + "重新编辑".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                systemText.setText(spanStr);
                return;
            } catch (Exception e) {
                super.dealSys(holder, im);
                return;
            }
        } else if (im.getFileType() == 13) {// 招呼提示
            // dealClickableFrame runs first. All four say-hi views are then made visible, so a
            // recycled row starts from a known state before each flag value hides what it does not
            // need.
            dealClickableFrame(holder, im);
            try {
                View sys_click_frame = holder.getView(R.id.sys_click_frame);
                View say_hi_frame = holder.getView(R.id.say_hi_frame);
                TextView noti = (TextView) holder.getView(R.id.noti);
                TextView say_hi_content_view = (TextView) holder.getView(R.id.say_hi_content_view);
                ImageView say_hi_img = (ImageView) holder.getView(R.id.say_hi_img);
                View say_hi_btn = holder.getView(R.id.say_hi_btn);
                TextView say_hi_status_view = (TextView) holder.getView(R.id.say_hi_status_view);
                say_hi_content_view.setVisibility(View.VISIBLE);
                say_hi_img.setVisibility(View.VISIBLE);
                say_hi_btn.setVisibility(View.VISIBLE);
                say_hi_status_view.setVisibility(View.VISIBLE);

                // Flag values -3 to -1 show the plain notice frame; 0 shows the card with prompt
                // text and button; 1 to 3 show the card with status text and a per-state image.
                // Any other value sets neither frame's visibility. An exception, including one
                // raised while reading the flag, is only printed.
                int say_hi_flag = JsonUtil.opt(im.getExtJson(), "sayHi", Integer.class);

                if (say_hi_flag >= -3 && say_hi_flag <= -1) {
                    sys_click_frame.setVisibility(View.VISIBLE);
                    say_hi_frame.setVisibility(View.GONE);
                    noti.setText(im.getMsg());
                } else if (say_hi_flag == 0) {
                    //初始状态
                    sys_click_frame.setVisibility(View.GONE);
                    say_hi_frame.setVisibility(View.VISIBLE);
                    say_hi_img.setImageResource(R.drawable.icon_i_say_hi_to_ta);
                    say_hi_content_view.setText(im.getMsg());
                    say_hi_status_view.setVisibility(View.GONE);
                } else if (say_hi_flag == 1) {
                    //我已打招呼
                    sys_click_frame.setVisibility(View.GONE);
                    say_hi_frame.setVisibility(View.VISIBLE);
                    say_hi_img.setImageResource(R.drawable.icon_i_say_hi_to_ta);
                    say_hi_content_view.setVisibility(View.GONE);
                    say_hi_status_view.setText(im.getMsg());
                    say_hi_btn.setVisibility(View.GONE);
                } else if (say_hi_flag == 2) {
                    //ta打过招呼
                    sys_click_frame.setVisibility(View.GONE);
                    say_hi_frame.setVisibility(View.VISIBLE);
                    say_hi_img.setImageResource(R.drawable.icon_ta_say_hi_to_me);
                    say_hi_status_view.setText(im.getMsg());
                    say_hi_content_view.setVisibility(View.GONE);
                    say_hi_btn.setVisibility(View.GONE);
                } else if (say_hi_flag == 3) {
                    //打招呼成功
                    sys_click_frame.setVisibility(View.GONE);
                    say_hi_frame.setVisibility(View.VISIBLE);
                    say_hi_img.setImageResource(R.drawable.icon_say_hi_to_each);
                    say_hi_status_view.setText(im.getMsg());
                    say_hi_content_view.setVisibility(View.GONE);
                    say_hi_btn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Other system messages get the default rendering first. The two checks below then lay
        // spans over the noti view, and both can apply to one message.
        super.dealSys(holder, im);
        // indexOf > 2 requires at least three chars before the phrase. The link runs from index 1
        // up to the last double quote: for "\"Ann\"成为新群主", endIndex is 4, linkText is Ann and the
        // span covers 1 to 4. Its click does nothing.
        if (im.getMsg().indexOf("成为新群主") > 2) {

            long accountId = im.getFromAccount();
            String text = im.getMsg();
            int endIndex = text.lastIndexOf("\"");
            TextView systemText = (TextView) holder.getView(R.id.noti);
            systemText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spanStr = new SpannableString(text);
            String linkText = text.substring(1, endIndex);
            CusClickableSpan span = new CusClickableSpan(linkText);
            span.OnClcik(new CusClickableSpan.SetOnClick() {

                @Override
                public void onViewClick(View v) {
                }
            });
            spanStr.setSpan(span, 1, linkText.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            systemText.setText(spanStr);
        }
        if (im.getMsg().indexOf("朋友加入群") > 2) {
            // The suffix depends on extJson: an empty value gives " 已确认", anything else gives "
            // 去确认". lastIndexOf finds the appended copy, and the span covers exactly its length,
            // including the leading space.
            String temp = " 去确认";
            if (im.getExtJson().isEmpty()) {
                temp = " 已确认";
            }
            String text = im.getMsg() + temp;

            int index = text.lastIndexOf(temp);
            TextView systemText = (TextView) holder.getView(R.id.noti);
            systemText.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spanStr = new SpannableString(text);
            CusClickableSpan span = new CusClickableSpan(text.substring(index, index + temp.length()));
            span.OnClcik(new CusClickableSpan.SetOnClick() {
                @Override
                public void onViewClick(View v) {
                    if (im.getExtJson().isEmpty()) {
                        return;
                    }
                }
            });
            spanStr.setSpan(span, index, index + temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            systemText.setText(spanStr);
        }
    }

    @Override
    protected String dealNickName(IM im) {
        // Messages with group id 0 get null. For all others both branches return the empty string;
        // the isMe test treats account id 0 as the current user.
        if (im.getImGroupId() == 0)
            return null;

        String name = "";
        long fromAccountId = im.getFromAccount();
        boolean isMe = (fromAccountId == 0 ? true : fromAccountId == LXApplication.getInstance().getAccountId());

        if (isMe) {
            return "";
        } else {
            return name;
        }

    }

    @Override
    protected void dealLogo(BaseViewHodler holder, IM im) {
        ImageView logo = (ImageView) holder.getView(R.id.chat_logo);
        if (logo == null)
            return;
        // In anonymous mode the placeholder logo is set only when extJson holds an anonymousjson
        // object. Otherwise, or on a parse error, nothing is set here.
        if (hideNameEnable(im)) {
            if (!TextUtils.isEmpty(im.getExtJson())) {
                try {
                    JSONObject hideNameJson = JsonUtil.opt(im.getExtJson(), "anonymousjson", JSONObject.class);
                    if (hideNameJson != null) {
                        logo.setImageResource(R.drawable.im_comment_hide_name_logo);
                    }
                } catch (Exception ex) {

                }
            }
        } else {
            // 只有自己的头像能取到
            long fromAccountId = im.getFromAccount();
            // Other senders get an empty URL, which still goes through getMiddleLogo and
            // GlideImgManager.
            String userlogo = "";
            boolean isMe = fromAccountId == LXApplication.getInstance().getAccountId();
            if (isMe) {
                userlogo = LXApplication.getInstance().getLogo();
            } else {
                userlogo = "";
            }
            userlogo = ImageUrlUtil.getMiddleLogo(userlogo);
            GlideImgManager.getInstance().showImg(mContext, logo, userlogo);
        }
    }


    @Override
    protected boolean dealLogoLongClick(IM im) {

        // Group id 0 returns false; every other message reports the long press as handled. Only a
        // positive id other than the current account posts the at-person Intent on EventBus, with
        // an empty name and the accountId.
        if (im.getImGroupId() == 0)
            return false;

        long accountId = im.getFromAccount();
        boolean isToMe = accountId > 0 && accountId != LXApplication.getInstance().getAccountId();
        if (isToMe) {
            Intent intent = new Intent("com.lianxi.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
            intent.putExtra("name", "");
            intent.putExtra("accountId", accountId);
            EventBus.getDefault().post(intent);
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected int getLayoutId(int itemType, int position) {
        // Layout choice here and doWhatYouWant below only delegate to the base class.
        int temp = super.getLayoutId(itemType, position);
        return temp;
    }

    @Override
    protected void doWhatYouWant(BaseViewHodler holder, final IM im) {
        super.doWhatYouWant(holder, im);
    }
}
