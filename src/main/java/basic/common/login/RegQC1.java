/*
 * Runs the phone-number and SMS-code login screen, filling in the hooks of BaseSmsAuthCodeAct with
 * this layout's views, requests and checks. Both the send-code text and the continue button first
 * ask for READ_PHONE_STATE, and dealPermissionsRequest then either requests a code or checks the
 * typed one. The two server replies arrive in onGetAuthdCodeComplete and onCheckAuthCodeComplete,
 * where code 200 means success. A verified code saves the token and either opens the profile page
 * for a new number or posts the close events. That close event also reaches this screen through
 * onEventMainThread once it is registered.
 */
package basic.common.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import basic.common.controller.IPermissionEnum;
import basic.common.http.HttpResponseListener;
import basic.common.util.ServerCodeUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;

import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegQC1 extends BaseSmsAuthCodeAct {

	/**
	 * Permission request code for the continue button; once granted, dealPermissionsRequest checks
	 * the typed code with the server.
	 */
	private static final int REQUEST_CODE_GOTO = 2001;
	/** 请求获取验证码 **/
	private static final int REQUEST_CODE_AUTHCODE = 2002;

	private Button regGoon;
	private Topbar topbar;
	/**
	 * Input rows for the phone number and the code; the code row's right-hand text is the
	 * send-code button.
	 */
	private LoginEditLayout cvsingleMobile;
	private LoginEditLayout cvsingleAuthcode;

	@Override
	protected int getInflateLayout() {
		return R.layout.act_login_reg_qc_1;
	}

	@Override
	protected void setUpView(View view) {

		topbar = $(R.id.topbar);
		regGoon = $(R.id.regGoon);
		cvsingleMobile = $(R.id.cv_single_mobile);
		cvsingleAuthcode = $(R.id.cv_single_authcode);
		// Both init steps use the views just looked up, so they must run after the lookups.
		initViewStyle();
		initViewClick();
	}

	public void initViewStyle() {

		cvsingleAuthcode.setIcon(R.drawable.login_icon_code);
		cvsingleMobile.setIcon(R.drawable.login_icon_phone);
		cvsingleAuthcode.getEditText().setHint(R.string.input_authcode_hint);
		cvsingleAuthcode.getEditText().setHint(R.string.input_authcode_hint);
		cvsingleAuthcode.setRightImg(R.drawable.bg_login_get_code_bg);
		cvsingleAuthcode.getRightText().setTextColor(
				getResources().getColor(R.color.public_txt_color_f54b5b));
		// Initial label; after a countdown ends, onResetSendCodeView shows the other wording,
		// "发送验证码".
		cvsingleAuthcode.setRightText("获取验证码");
	}

	@Override
	protected void enableTopbarShadow() {

	}

	@Override
	public void onBackPressed() {

		finish();
	}

	public void initViewClick() {

		topbar.setTitle("登录");
		// Only the button 3 callback below reacts, opening the password login screen.
		topbar.showButtonText("密码登录", 4);
		topbar.setmListener(new Topbar.TopBarListener() {
			@Override
			public void onButton1Click(View v) {

				finish();
			}

			@Override
			public void onButton2Click(View v) {

			}

			@Override
			public void onButton3Click(View v) {

				Intent loginDlgPsd = new Intent(context,
						LoginDlgPsd.class);
				startActivity(loginDlgPsd);
			}
		});

		regGoon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each button waits for the permission result, so the real work happens in
				// dealPermissionsRequest.
				requestPermission(
						REQUEST_CODE_GOTO,
						new IPermissionEnum.PERMISSION[] { IPermissionEnum.PERMISSION.READ_PHONE_STATE });
			}
		});

		cvsingleAuthcode.getRightText().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						requestPermission(
								REQUEST_CODE_AUTHCODE,
								new IPermissionEnum.PERMISSION[] { IPermissionEnum.PERMISSION.READ_PHONE_STATE });
					}
				});
	}

	@Override
	public boolean dealPermissionsRequest(int requestCode,
			IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {

		// The base handling runs first; true is returned whether or not the permission was
		// granted.
		super.dealPermissionsRequest(requestCode, permissions, grantResults);

		if (isAllPermissionGranted(grantResults)) {
			if (requestCode == REQUEST_CODE_GOTO) {
				checkAuthCodeFromServer(cvsingleMobile.getEditText(),
						cvsingleAuthcode.getEditText());
			} else if (requestCode == REQUEST_CODE_AUTHCODE) {
				// Lets an incoming SMS fill the code automatically; a rejected code clears this
				// flag again.
				canMatchCodeFromSMS = true;
				getAuthCodeFromServer(cvsingleMobile.getEditText());
			}
		} else {
			showToast("没有所需权限，无法进行此操作");
		}

		return true;
	}

	@Override
	public void onResetSendCodeView() {

		cvsingleAuthcode.setRightText("发送验证码");
		cvsingleAuthcode.getRightText().setEnabled(true);
		cvsingleAuthcode.setRightImg(R.drawable.bg_login_get_code_bg);
		cvsingleAuthcode.getRightText().setTextColor(
				getResources().getColor(R.color.public_txt_color_f54b5b));
	}

	@Override
	public void setSendCodeCommingView() {

	}

	@Override
	public void setSendCodeUnEnableView(int lastTime) {

		// Disabled during the countdown so no second request can be sent; lastTime is formatted
		// into the resend text, e.g. 60 then 59.
		cvsingleAuthcode.getRightText().setEnabled(false);
		cvsingleAuthcode.setRightText(String.format(
				getString(R.string.resend_authcode_not_line), lastTime));
		cvsingleAuthcode.setRightImg(R.drawable.bg_login_get_code_again_bg);
		cvsingleAuthcode.getRightText().setTextColor(
				getResources().getColor(R.color.public_txt_color_666666));
	}

	@Override
	public boolean verifiMobile(EditText phone) {

		String mobile = phone.getText().toString();

		// Empty input moves focus back to the phone field; non-empty input must also pass
		// LoginHandler.verifyPhone.
		if (StrUtil.isEmpty(mobile)) {
			showToast(R.string.input_mobile);
			cvsingleMobile.getEditText().requestFocus();
			return false;
		} else if (!LoginHandler.verifyPhone(mobile)) {
			showToast(R.string.moible_noncompliant);
			return false;
		}

		return true;
	}

	private void goNextPage() {

		Intent gotoPwd = new Intent(context, RegPerfectInformationAct.class);
		startActivity(gotoPwd);

		// This activity also receives the close event, and the explicit finish afterwards covers
		// the case where it is not registered.
		eventBus.post(new Intent("com.lanterel.instantgame.action.login.success.close"));
		this.context.finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onGetAuthdCodeComplete(String response) {

		dismissProgressDialog();
		try {
			String mobile = cvsingleMobile.getEditText().getText().toString();
			JSONObject json = new JSONObject(response);
			// optInt returns 0 when "code" is missing, so such a reply takes the error branch.
			switch (json.optInt("code")) {
			case 200:
				cvsingleAuthcode.getEditText().requestFocus();
				// Only a successful send starts the resend countdown; every failure path calls
				// resetSendCode instead.
				startCountThread();

				showToast(R.string.authcode_sended);
				break;
			default:
				showToast(ServerCodeUtil.getInstance().getErrorHite(
						json.optInt("code")));
				resetSendCode();
			}
		} catch (Exception e) {
			// A reply that is not valid JSON is treated as a failed send and resets the button.
			showToast(R.string.reg_info_error);
			resetSendCode();
		}
	}

	@Override
	public void onCheckAuthCodeComplete(String response) {

		dismissProgressDialog();
		try {
			JSONObject json = new JSONObject(response);
			switch (json.optInt("code")) {
			case 200:
				resetSendCode();
				JSONObject msgJson = json.optJSONObject("msg");
				// A reply without a "msg" object throws here and ends in the catch block's error
				// toast.
				String token = msgJson.optString("token");
				// A missing isReg gives "0" and an existing user; {"isReg":1} gives "1" and leads
				// to the profile page.
				String isReg = msgJson.optInt("isReg")  + "";
				// 保存token
				LXApplication.getInstance().updateToken(token);
				//更新用户的profile  回调
				IntentHelper.sendUpdateProfileNeed(EventBus.getDefault());

				// 新注册的手机号先去完善资料(完善资料页关闭时发出登录结束)
				if ("1".equals(isReg)) {
					goNextPage();
					// Skips the two end events, because the profile page sends them when it
					// closes.
					break;
				}

				// 发送登录成功关闭页面的广播
				eventBus.post(new Intent(
						"com.lanterel.instantgame.action.login.success.close"));
				eventBus.post(new Intent(
						"com.lanterel.instantgame.action.update.login.process.end"));
				// 关闭本层页面
				context.finish();
				break;
			default:
				showToast(ServerCodeUtil.getInstance().getErrorHite(
						json.optInt("code")));
				// A rejected code is cleared and SMS auto-fill turned off until the next send-code
				// request.
				cvsingleAuthcode.getEditText().setText("");
				canMatchCodeFromSMS = false;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.reg_info_error);
		}
	}


	@Override
	public boolean verifiAuthCode(EditText authCode) {

		String code = authCode.getText().toString();
		// Only emptiness is checked here; the server decides whether the code is right.
		if (StrUtil.isEmpty(code)) {
			showToast(R.string.authritycode_cant_empty);
			cvsingleAuthcode.getEditText().requestFocus();
			return false;
		}

		return true;
	}

	@Override
	public void sendGetAuthCodeRequest(HttpResponseListener listener) {

		LoginHandler.sendSMS(cvsingleMobile.getEditText().getText().toString(),
				1, listener);
	}

	@Override
	public void sendCheckAuthCodeRequest(HttpResponseListener listener) {

		String mobile = cvsingleMobile.getEditText().getText().toString();
		String authcode = cvsingleAuthcode.getEditText().getText().toString();
		// The mobile and the code are both read from the fields at send time, not when they were
		// validated.
		LoginHandler.cellphoneSMS(context, mobile, authcode, listener);
	}

	@Override
	public void onGetAuthCodeFromSms(String authcode) {

		cvsingleAuthcode.getEditText().setText(authcode);
		// Places the cursor after the filled code, then checks it at once without the user
		// pressing continue.
		cvsingleAuthcode.getEditText().setSelection(authcode.length());
		checkAuthCodeFromServer(cvsingleMobile.getEditText(),
				cvsingleAuthcode.getEditText());
	}

	@Override
	public void registerComponent() {

		// onEventMainThread receives events only between this call and unRegisterComponet.
		eventBus.register(this);
	}

	@Override
	public void unRegisterComponet() {

		eventBus.unregister(this);

	}

	/**
	 * Reads an asset into a buffer sized by available() and decodes it as UTF-8; any exception
	 * returns "".
	 */
	public String getFromAssets(String fileName) {

		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = new String(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onEventMainThread(Intent intent) {

		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		// Other actions are ignored; only the login-close event finishes this screen.
		if ("com.lanterel.instantgame.action.login.success.close".equals(action)) {
			finish();
		}
	}

}
