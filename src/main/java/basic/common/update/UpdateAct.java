/*
 * Runs a full-screen, untitled activity whose only visible UI is an upgrade prompt dialog built
 * from the LXVersion passed in the intent extra "obj". onCreate reads that extra and calls
 * showDialog. The dialog's buttons either start the upgrade through processUpudate or close the
 * activity, and whatever dismisses the dialog also finishes the activity.
 */
package basic.common.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.R;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import basic.common.util.LXUtil;
import basic.common.widget.view.LXDialog;

public class UpdateAct extends Activity{

	private Context mContext;
	private LXDialog dialog;
	/**
	 * Read once in onCreate; null when the intent carries no "obj" extra.
	 */
	private LXVersion version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// The title and full-screen window features are requested before super.onCreate and before
		// any content exists, because window features must be set ahead of content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		version = (LXVersion) getIntent().getSerializableExtra("obj");
		showDialog();
	}

	private void initView(){
		TextView tvTitle = (TextView) findViewById(R.id.title);
		TextView tvVersion=(TextView)findViewById(com.lanterel.instantgame.R.id.update_version);
		TextView tvContent=(TextView)findViewById(com.lanterel.instantgame.R.id.content);
		Button btnIgnore=(Button)findViewById(com.lanterel.instantgame.R.id.button2);
		Button btnUpdate=(Button)findViewById(com.lanterel.instantgame.R.id.button1);

		tvTitle.setText(com.lanterel.instantgame.R.string.new_version);
		tvContent.setText(version == null ? "" : version.getUpdateLog().replace("\\n", "\n"));
		tvContent.setMovementMethod(new ScrollingMovementMethod());
		btnUpdate.setText(getString(com.lanterel.instantgame.R.string.update_now));
		btnIgnore.setText(getString(com.lanterel.instantgame.R.string.ignore));

		tvVersion.setText("最新版本:"+version.getLatestVersionName());

		btnIgnore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processUpudate();
			}
		});
	}

	private void showDialog(){
		// The log may hold literal backslash-n pairs, which become real line breaks: the text
		// 修复\nbug, written with a backslash and an n, shows as two lines. A null version gives an
		// empty message.
		final String sLog = version == null ? "" : version.getUpdateLog().replace("\\n", "\n");
		LXDialog.Builder builder = new LXDialog.Builder(mContext);
		builder.setTitle("升级提示");
		builder.setPositiveButton(getString(com.lanterel.instantgame.R.string.update_now),
				new LXDialog.Builder.LXDialogInterface() {
					@Override
					public void onClick(android.content.DialogInterface dialog, View view) {
						processUpudate();
					}
				}).setNegativeButton(getString(com.lanterel.instantgame.R.string.ignore),
				new LXDialog.Builder.LXDialogInterface() {
					@Override
					public void onClick(android.content.DialogInterface dialog, View view) {
						finish();
					}
				}).setMessage(sLog);

		dialog = builder.create();
		// No content view is set, so the activity is finished on any dismissal rather than left
		// open without its dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * Sends two broadcasts in order. The first clears the recorded offline-update state, and the
	 * second carries the version under "LXVersion" to start the upgrade. The activity then closes.
	 */
	private void processUpudate() {
		Intent intent4 = new Intent("com.lianxi.action.clear.update.client.office");
		sendBroadcast(intent4);//清除离线更新记录

		Intent intent2 = new Intent("com.lianxi.action.upgrade.client");
		intent2.putExtra("LXVersion", version);
		LXUtil.sendLXBroadCast(this, intent2);//发广播升级app
		finish();
	}
}
