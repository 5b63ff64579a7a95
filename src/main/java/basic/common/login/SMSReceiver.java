/*
 * Listens for the SMS_RECEIVED broadcast, joins the bodies of all PDUs in one intent into a single
 * text, and hands that text to the listener given at construction. Registering and unregistering
 * the receiver is up to the caller.
 */
package basic.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import basic.common.log.LoggerUtil;
import basic.common.util.StrUtil;

public class SMSReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVE_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	public interface OnReceiveListener {

		void onRceiveSMS(String code);
	}

	private OnReceiveListener onReceiveListener;

	private Context context;

	public SMSReceiver(Context context, OnReceiveListener onReceiveListener) {

		this.context = context;
		this.onReceiveListener = onReceiveListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any other broadcast action is ignored.
		if (SMS_RECEIVE_ACTION.equals(intent.getAction())) {
			SmsMessage[] messages = null;
			Bundle bundle = intent.getExtras();
			// 判断接收数据是否不为空
			if (bundle != null) {
				// A long SMS arrives as several PDUs, and appending them in array order rebuilds
				// the whole body.
				Object[] pdus = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage
							.createFromPdu((byte[]) pdus[i]);
				}
				StringBuffer buffer = new StringBuffer();
				for (SmsMessage message : messages) {
					buffer.append(message.getDisplayMessageBody());
				}

				// Only the length is logged, never the message text.
				LoggerUtil.d("sms", "get code sms, length = " + buffer.length());
				// 处理短信内容
				if (StrUtil.isNotEmpty(buffer.toString())) {
					if (onReceiveListener != null) {
						onReceiveListener.onRceiveSMS(buffer.toString());
					}
				}
			}
		}
	}
}
