/*
 * Builds the drawer's profile panel. It inflates one layout into itself, caches the child views,
 * fills them from the contact held by LXApplication, and attaches click handlers. Those handlers
 * open the wallet, withdraw, invite, contacts, settings and feedback screens, or switch the main
 * tab. Handlers that need an account call LoginHandler.gotoLoginAct first and stop when it returns
 * true. initData is public and can be called again with a newer contact to refresh the texts, the
 * invite-code row and the banner. The context captured at construction is what every handler and
 * the banner listener navigate from.
 */
package basic.common.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.login.LoginHandler;
import basic.common.model.CloudContact;
import basic.common.util.GlideImageLoader;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.ui.mission.InviteActivity;
import com.lanterel.instantgame.ui.user.WalletHomeAct;
import com.lanterel.instantgame.ui.user.WithdrawHomeAct;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**个人信息页面
 */

public class DrawerLayoutInformationView extends RelativeLayout {

    private LXContactLogo logoView;
    private Banner banner;
    private CloudContact cloudContact;
    /**
     * Totals, today's earnings and today's time are written by initData; tv_id only carries a
     * click handler and no text is set on it here.
     */
    private TextView tv_all,tv_earned,tv_token,tv_name,tv_id;
    private TextView tv_tixian,tv_invite,tv_contacts,tv_wallet,tv_rwzx,tv_set,tv_feedback;
    private TextView tv_function_tx,tv_function_zq,tv_function_yq,tv_function_qb;
    private RelativeLayout rl_root;
    private LinearLayout ll_today_gold,ll_today_time,ll_all;
    private ImageView iv_gender;
    private View view_token;
    private TextView tv_invite_code;
    private TextView tv_login;

    /**
     * Same context the constructors receive; each click handler and the banner listener starts its
     * screen from it.
     */
    private Context context;

    /**
     * Every constructor runs init right after super, so the panel is fully built whether it is
     * created in code or inflated from XML.
     */
    public DrawerLayoutInformationView(Context context) {
        super(context);
        init(context);
    }

    public DrawerLayoutInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawerLayoutInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, since the ids exist only
     * afterwards. initData needs the bound views, and initListener runs last so its handlers
     * attach to the views just found.
     */
    private void init(Context mContext){
        this.context = mContext;
        // Passing this as root attaches the inflated content as children of this RelativeLayout;
        // getContext() returns the context the super constructor stored.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_my_information_home,this);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        tv_invite_code = (TextView)findViewById(R.id.tv_invite_code);
        tv_tixian = (TextView)findViewById(R.id.tv_tixian);
        tv_invite = (TextView)findViewById(R.id.tv_invite);
        tv_contacts = (TextView)findViewById(R.id.tv_contacts);
        tv_wallet = (TextView)findViewById(R.id.tv_wallet);
        tv_rwzx = (TextView)findViewById(R.id.tv_rwzx);
        tv_set = (TextView)findViewById(R.id.tv_set);
        tv_feedback = (TextView)findViewById(R.id.tv_feedback);
        banner = (Banner)findViewById(R.id.banner);

        tv_function_tx = (TextView)findViewById(R.id.tv_function_tx);
        tv_function_zq = (TextView)findViewById(R.id.tv_function_zq);
        tv_function_yq = (TextView)findViewById(R.id.tv_function_yq);
        tv_function_qb = (TextView)findViewById(R.id.tv_function_qb);

        logoView = (LXContactLogo)findViewById(R.id.logoView);
        iv_gender = (ImageView)findViewById(R.id.iv_big_gender);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_id = (TextView)findViewById(R.id.tv_id);

        view_token = findViewById(R.id.view_token);
        tv_all = (TextView)findViewById(R.id.tv_all);
        tv_earned = (TextView)findViewById(R.id.tv_earned);
        tv_token = (TextView)findViewById(R.id.tv_token);

        ll_today_gold = (LinearLayout)findViewById(R.id.ll_today_gold);
        ll_today_time = (LinearLayout)findViewById(R.id.ll_today_time);
        ll_all = (LinearLayout)findViewById(R.id.ll_all);

        tv_invite = (TextView)findViewById(R.id.tv_invite);
        tv_login = (TextView)findViewById(R.id.tv_login);

        // The contact is read once at construction; if it is null, initData returns early and the
        // views keep their layout defaults until initData is called again.
        cloudContact = LXApplication.getInstance().getCloudContact();
        initData(cloudContact);

        initListener();
    }

    /**
     * Refreshes everything tied to the contact and returns at once on null, so in that case the
     * banner is not set up either.
     */
    public void initData(CloudContact contact){

        if (contact==null) return;

        // Gender 2 picks the girl icon and any other value picks the boy icon; values of 0 or
        // below hide the icon. For example, 1 shows the boy icon and 0 hides it.
        iv_gender.setImageResource(contact.getGender() == 2 ? R.mipmap.icon_gender_girl : R.mipmap.icon_gender_boy);
        iv_gender.setVisibility(contact.getGender()>0?VISIBLE:GONE);

        logoView.initContactLogo(contact.getId(), contact.getLogo());
        logoView.getBorder().setImageResource(R.color.white);
        tv_name.setText(contact.getName());

        // Concatenating with "" hands setText text rather than a number, because a bare int passed
        // to setText is looked up as a string resource id.
        tv_all.setText(contact.getGoldInfo().getTotal()+"");
        tv_earned.setText(contact.getGoldInfo().getToday()+"");
        tv_token.setText(contact.getTodayTime()+"");

        //设置了就不再显示
        if (!LXApplication.getInstance().isTourist() && System.currentTimeMillis()-LXApplication.getInstance().getCloudContact().getA_time()<259200000 && LXApplication.getInstance().getCloudContact().getInvite_uid()<=0){
            // Shown only when the user is not a tourist, now minus the stored contact's getA_time
            // is below 259200000, and getInvite_uid is 0 or below. If both times are in
            // milliseconds that window is 72 hours, so a non-tourist 10 hours past that time with
            // no inviter sees the row. The test reads the application's stored contact, not the
            // contact argument.
            tv_invite_code.setVisibility(VISIBLE);
        } else {
            tv_invite_code.setVisibility(GONE);
        }

        // Banner position 1 switches to main tab 2 with no login check; any other position passes
        // the login check first and then opens InviteActivity.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (position == 1){
                    IntentHelper.goToMainTab(context,2);
                } else if (!LoginHandler.gotoLoginAct(context)){
                    Intent intent = new Intent(context, InviteActivity.class);
                    IntentHelper.startActivityWithAnim(context,intent);
                }
            }
        });

        //设置banner样式
        banner.setDelayTime(3000);        //设置轮播时间
        // Images are drawable resource ids loaded through GlideImageLoader; each initData call
        // sets the listener, delay and images again and calls start.
        banner.setImageLoader(new GlideImageLoader());
        //设置图片资源:可选图片网址/资源文件，默认用Glide加载
        List <Integer> bannerList = new ArrayList<>();
        bannerList.add(R.mipmap.banner_mission);
        bannerList.add(R.mipmap.banner_mission1);
        if (bannerList == null || bannerList.size()==0) return;
        banner.setImages(bannerList);
        banner.start();
    }

    /**
     * Handlers split by login need. tv_id, ll_all, ll_today_gold, tv_tixian, tv_contacts,
     * tv_wallet, tv_function_tx and tv_function_qb return early when gotoLoginAct returns true.
     * The logo, today-time row, invite, task tab, settings, feedback, tv_function_zq and
     * tv_function_yq act without that check.
     */
    private void initListener(){
        //头像
        logoView.setmClickListener(new LXContactLogo.ClickListener() {
            @Override
            public void onClick() {
                // Opens the profile of the current account id from LXApplication, not the id of
                // the contact passed to initData.
                IntentHelper.gotoPersonInformationAct(context,LXApplication.getInstance().getAccountId());
            }
        });

        // An empty handler still makes the root clickable, so taps on blank areas of the panel are
        // consumed here instead of reaching views behind it.
        rl_root.setOnClickListener(new OnClickListener() {   //做个防误触
            @Override
            public void onClick(View v) {

            }
        });

        //点击查看个人信息
        tv_id.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                IntentHelper.gotoPersonInformationAct(context,LXApplication.getInstance().getAccountId());
            }
        });

        //钱包跳转到首页
        ll_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                // ll_all, ll_today_gold, tv_wallet and tv_function_qb all open WalletHomeAct
                // behind the same login check; a change to one usually applies to all four.
                Intent intent = new Intent(context, WalletHomeAct.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        //今日金币跳转到钱包
        ll_today_gold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                Intent intent = new Intent(context, WalletHomeAct.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        ll_today_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the main screen to tab 0, with no login check.
                IntentHelper.goToMainTab(context,0);
            }
        });

        tv_tixian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                Intent intent = new Intent(context, WithdrawHomeAct.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        //邀请
        tv_invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens InviteActivity without a login check, unlike the banner path to the same
                // screen.
                Intent intent = new Intent(context, InviteActivity.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        tv_contacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                IntentHelper.gotoContactsListAct(context);
            }
        });

        //钱包
        tv_wallet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                Intent intent = new Intent(context, WalletHomeAct.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        //任务中心
        tv_rwzx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToMainTab(context,2);
            }
        });

        //系统设置
        tv_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoSettingAct(context);
            }
        });

        //帮助与反馈
        tv_feedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoHelpFeedBackAct(context);
            }
        });

        //功能栏
        tv_function_tx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                Intent intent = new Intent(context, WithdrawHomeAct.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        tv_function_zq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.goToMainTab(context,2);
            }
        });
        tv_function_yq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InviteActivity.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });

        tv_function_qb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHandler.gotoLoginAct(context)) return;
                Intent intent = new Intent(context, WalletHomeAct.class);
                IntentHelper.startActivityWithAnim(context,intent);
            }
        });
    }

    /**
     * Exposes the invite-code view so callers can change it after initData has applied its
     * visibility rule.
     */
    public TextView getTv_invite_code() {
        return tv_invite_code;
    }

    /**
     * Only replaces the field: the inflated view stays in the layout, and later initData calls
     * toggle whichever view was passed in.
     */
    public void setTv_invite_code(TextView tv_invite_code) {
        this.tv_invite_code = tv_invite_code;
    }
}
