/*
 * Asks the user, through a dialog, whether the phone contact list may be read. The answer is
 * stored as an int in shared preferences, so the question is skipped once it has been allowed. The
 * values 0, 1 and 2 stand for need-to-ask, refused and allowed, and a missing entry counts as
 * need-to-ask.
 */
package basic.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXDialog;

public class ContactAuthChecker {
	private static final String SP_NAME="tixa_group";
	private static final String SP_KEY="authContacts_int";
	public final static int PHONE_CONTACT_AUTH_NEED_ASK=0;
	public final static int PHONE_CONTACT_AUTH_REFUSED=1;
	public final static int PHONE_CONTACT_AUTH_ALLOWED=2;
	/**
	 * A cached copy of the stored state, refreshed from preferences by the constructor and again
	 * at every dialog check.
	 */
	private int phoneContactAuth= PHONE_CONTACT_AUTH_NEED_ASK;//默认需要询问
	private Activity activity;
	private String title;
	private String message;
	private String negativeButtonMsg="不允许";
	private String positiveButtonMsg="允许";
	public interface OnContactAuthConfirmListener {
		public void onAuthAllowed();
		public void onAuthRefused();
	}

	//检查手机通讯录权限
	private void checkPhoneContactAuth(){
		phoneContactAuth=SharedPreferencesUtils.getInt
				(activity, SP_NAME, SP_KEY, PHONE_CONTACT_AUTH_NEED_ASK);
	}

	private void savePhoneContactAuthState(int state){
		SharedPreferencesUtils.put(activity, SP_NAME, SP_KEY, state);
	}

	/**
	 * Reads the stored state through the application instance, so it needs no checker object or
	 * Activity. Only the allowed value returns true.
	 */
	public static boolean canReadPhoneContactList() {
		int auth = SharedPreferencesUtils.getInt
				(LXApplication.getInstance(), SP_NAME, SP_KEY, PHONE_CONTACT_AUTH_NEED_ASK);;
		return auth == PHONE_CONTACT_AUTH_ALLOWED;
	}

	public int getContactAuthState() {
		return phoneContactAuth;
	}

	public ContactAuthChecker(Activity activity){
		this.activity=activity;
		title="请允许访问手机通讯录";
		message="凡人链将访问手机通讯录至凡人链服务器以匹配和推荐朋友，凡人链仅使用匹配项用于匹配识别，不会保存你的通讯录内容";
		checkPhoneContactAuth();
	}

	/**
	 * Rereads the state first, so answers saved by other instances count. Need-to-ask and refused
	 * both show the dialog again, while allowed calls onAuthAllowed at once without a dialog. Each
	 * button saves its answer before calling the listener, and a null listener is accepted.
	 */
	public void checkPhoneContactAuthShowDialog(OnContactAuthConfirmListener listener){
		checkPhoneContactAuth();
		//如果需要询问或之前拒绝过，那么重新询问，否则不询问
		if(phoneContactAuth==PHONE_CONTACT_AUTH_NEED_ASK
				|| phoneContactAuth==PHONE_CONTACT_AUTH_REFUSED){
			int authOld=phoneContactAuth;
			LXDialog.Builder builder=new LXDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(negativeButtonMsg, new LXDialog.Builder.LXDialogInterface() {
				@Override
				public void onClick(DialogInterface dialog, View view) {
					phoneContactAuth=PHONE_CONTACT_AUTH_REFUSED;
					savePhoneContactAuthState(PHONE_CONTACT_AUTH_REFUSED);
					if(listener!=null){
						listener.onAuthRefused();
					}
				}
			});

			builder.setPositiveButton(positiveButtonMsg, new LXDialog.Builder.LXDialogInterface() {
				@Override
				public void onClick(DialogInterface dialog, View view) {
					phoneContactAuth= PHONE_CONTACT_AUTH_ALLOWED;
					savePhoneContactAuthState(PHONE_CONTACT_AUTH_ALLOWED);
					if(listener!=null){
						listener.onAuthAllowed();
					}
				}
			});
			builder.create().show();
		}else{ //如果已经允许访问通讯录
			if(listener!=null){
				listener.onAuthAllowed();
			}
		}
	}

	/**
	 * These setters only affect dialogs shown after the call. The title keeps the value set by the
	 * constructor.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setNegativeButtonMsg(String negativeButtonMsg) {
		this.negativeButtonMsg = negativeButtonMsg;
	}

	public void setPositiveButtonMsg(String positiveButtonMsg) {
		this.positiveButtonMsg = positiveButtonMsg;
	}

}
