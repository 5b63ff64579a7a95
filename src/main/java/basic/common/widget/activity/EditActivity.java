/*
 * A configurable text-entry screen: the launching Intent supplies a title, default text, hint,
 * description, character limits and a bit-flag mode, and the screen returns the entered text under
 * KEY_RETURN_VALUE with RESULT_OK. setUpView reads the extras first, then finds the views, then
 * applies the mode, so every field setView reads is already set when it runs. The mode picks
 * either a plain EditText or an AutoCompleteTextView that suggests mail suffixes once an @ is
 * typed, and onResume focuses whichever one is visible. Text watchers on both fields cut input at
 * the count limit and keep the clear button and counters in step. Saving runs getAndCheckData,
 * which checks emptiness, minimum length and phone or email format before passing the text to a
 * listener or finishing with the result.
 */
package basic.common.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.Topbar;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lanterel.instantgame.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MODE_ constants are distinct bits ORed together into the KEY_MODE extra, and most checks
 * test single bits. For example, MODE_SINGLE_LINE | MODE_SHOW_COUNT is 0x21, which turns on both
 * the single-line layout and the count row.
 */
public class EditActivity extends AbsBaseFragmentActivity {
	/**
	 * 多行编辑框
	 */
	public static final int MODE_MULTIPLE_LINE = 0x00000002;
	/**
	 * 多行编辑框---固定8行
	 */
	public static final int MODE_MORE_LINE = 0x00000080;
	/**
	 * 单行编辑框
	 */
	public static final int MODE_SINGLE_LINE = 0x00000001;
	/**
	 * 显示计数
	 */
	public static final int MODE_SHOW_COUNT = 0x00000020;
	/**
	 * 提示值
	 */
	public static final int MODE_SHOW_HINT = 0x00000010;
	/**
	 * 不可编辑
	 */
	public static final int MODE_DIS_EDITABLE = 0x00000040;
	/**
	 * 允许为空值，不设置此选项时默认不可以为空
	 */
	public static final int MODE_ALLOW_EMPTY = 0x00000100;
	/**
	 * 是否限定手机或固定电话输入
	 */
	public static final int MODE_PHONE = 0x00000200;
	/**
	 * 是否限定手机输入
	 */
	public static final int MODE_MOBILEPHONE = 0x00000400;

	/**
	 * 是否限定邮箱输入
	 */
	public static final int MODE_EMAIL = 0x00000800;

	/**
	 * Names of the Intent extras read in initBundleAndData; KEY_RETURN_VALUE is the only one
	 * written back, in setResultOk.
	 */
	public final static String KEY_TITLE = "title";
	public final static String KEY_RIGHT_TEXT = "right_text";
	public final static String KEY_DEFAULT_VALUE = "default_value";
	public static String KEY_HINT = "hint";
	public final static String KEY_RETURN_VALUE = "return_value";
	public static String KEY_DESC = "desc";
	public final static String KEY_MODE = "mode";
	public final static String KEY_COUNT_LIMIT = "count_limit";
	public final static String KEY_COUNT_LIMIT_MIN = "count_limit_min";
	public final static String KEY_GROUP_NAME_ARRAY = "office_name_array";
	public final static String KEY_GROUP_ID_ARRAY = "office_id_array";
	public final static String KEY_RETURN_ACTIVITY_NAME = "return_activity_name";

	public final static int MAX_SINGLE_COUNT = 10;
	public final static int MAX_MULTI_COUNT = 47;
	/**
	 * Used as the limit when KEY_COUNT_LIMIT is missing or 0.
	 */
	public final static int MAX_DEFAULT_COUNT = 100;

	/**
	 * Label of the top bar's third (save) button, replaced by the KEY_RIGHT_TEXT extra only when
	 * that extra is non-empty.
	 */
	protected String rightText = "保存";
	public final static String SHOW_TYPE = "showtype";
	// 备注类型
	public static final int TYPE_REMARK = 1;
	/**
	 * Read from SHOW_TYPE. TYPE_REMARK makes saving skip every check, and 18 makes
	 * updateEditTextContent look for carriage returns.
	 */
	private int type = 0;// 显示类型，1为备注

	private Topbar topBar;
	private LinearLayout llCount;// 文字个数的容器
	private TextView tvCount;
	private TextView tvCountOut;
	private ImageButton ibClear;
	protected EditText etContent;
	private TextView tv_dynamic_count;
	private TextView tvDesc;
	private String bDefaultValue;
	private String bHint;
	private String bDesc;
	private String bTitle;
	protected String content;
	/**
	 * Maximum number of characters; updateEditTextContent cuts longer text down to this length.
	 */
	private int bCountLimit;
	/**
	 * Stays -1 when the extra is absent, so every length, including 0, passes the minimum check.
	 */
	private int bCountLimitMin;
	private int bMode;
	private String bReturnActivityName;
	/**
	 * Shown instead of etContent only when MODE_EMAIL is set.
	 */
	private AutoCompleteTextView actvContent;
	private ArrayAdapter<String> mailArrayAdapter;
	/**
	 * Suffixes appended to the text before the @ to build suggestions, shown in this order.
	 */
	private String[] mailStrArr = { "@staff.example", "@qq.com", "@vip.sina.com", "@sina.com", "@126.com",
			"@163.com", "@hotmail.com", "@gmail.com", "@sohu.com" };
	private TextView hasNum;

	@Override
	protected int getInflateLayout() {
		return R.layout.edit_act;
	}

	@Override
	protected void setUpView(View inflateView) {
		// Order matters: setView reads the fields filled by the first call and the views found by
		// the second.
		initBundleAndData();
		initView();
		setView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setView made exactly one of the two fields visible, so only that one gets focus and the
		// keyboard.
		if (etContent.getVisibility() == View.VISIBLE) {
			showSoftInput(etContent);
		} else if (actvContent.getVisibility() == View.VISIBLE) {
			showSoftInput(actvContent);
		}

	}

	private void showSoftInput(final EditText editText) {
		// A read-only field only gets its minimum height, with no focus and no keyboard.
		if ((bMode & MODE_DIS_EDITABLE) != 0) {
			editText.setMinLines(5);
			return;
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setMinLines(5);
		// The keyboard request waits 500 ms and then runs on the Timer's own thread, not the UI
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 初始化Bundle和data
	private void initBundleAndData() {
		// Missing string extras stay null; setView checks each one with StrUtil before using it.
		bDefaultValue = getIntent().getStringExtra(KEY_DEFAULT_VALUE);

		bHint = getIntent().getStringExtra(KEY_HINT);

		bDesc = getIntent().getStringExtra(KEY_DESC);

		bTitle = getIntent().getStringExtra(KEY_TITLE);

		type = getIntent().getIntExtra(SHOW_TYPE, 0);

		if (StrUtil.isNotEmpty(getIntent().getStringExtra(KEY_RIGHT_TEXT))) {
			rightText = getIntent().getStringExtra(KEY_RIGHT_TEXT);
		}

		bCountLimitMin = getIntent().getIntExtra(KEY_COUNT_LIMIT_MIN, -1);

		if (bCountLimit == 0) {
			bCountLimit = Integer.MAX_VALUE;
		}

		bMode = getIntent().getIntExtra(KEY_MODE, 0);

		// The limit comes from this read, and a value of 0 falls back to MAX_DEFAULT_COUNT.
		bCountLimit = getIntent().getIntExtra(KEY_COUNT_LIMIT, 0);
		if (bCountLimit==0) {
			bCountLimit=MAX_DEFAULT_COUNT;
		}

	}

	private void initView() {
		topBar = findViewById(R.id.topbar);
		etContent = findViewById(R.id.group_editview);
		llCount = findViewById(R.id.group_editview_count_ll);
		tvCount = findViewById(R.id.group_editview_count_tv);
		tvCountOut = findViewById(R.id.group_editview_count_out_tv);
		ibClear = findViewById(R.id.group_editview_clear_ib);

		actvContent = findViewById(R.id.group_actv);

		tv_dynamic_count = findViewById(R.id.tv_dynamic_count);

		tvDesc = findViewById(R.id.tv_desc);
	}

	private void setView() {
		// 初始化头部
		topBar.showConfig(bTitle, true, false, true);
		topBar.showButtonText("", "", rightText);
		topBar.setmListener(new Topbar.TopBarListener() {

			@Override
			public void onButton3Click(View v) {
				// The remark path always reads etContent, even in email mode, and skips all of
				// getAndCheckData's checks.
				if (type == TYPE_REMARK) {
					setResultOk(etContent.getText().toString().trim());
				} else {
					getAndCheckData();
				}
			}

			@Override
			public void onButton2Click(View v) {

			}

			@Override
			public void onButton1Click(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService((INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				finish();
			}
		});

		// 多行编辑框或单行编辑框显示当前文本数
		if (bMode == MODE_SINGLE_LINE || bMode == MODE_MULTIPLE_LINE) {
			tv_dynamic_count.setVisibility(View.VISIBLE);
		}
		// Starts from the default value's length: a five-character default with the default limit
		// shows "5/100字".
		tv_dynamic_count.setText((StrUtil.isEmpty(bDefaultValue) ? 0 : bDefaultValue.length()) + "/" + bCountLimit + "字");

		// 邮箱输入
		if ((bMode & MODE_EMAIL) != 0) {
			actvContent.setVisibility(View.VISIBLE);
			etContent.setVisibility(View.GONE);

			mailArrayAdapter = new ArrayAdapter<String>(context, R.layout.login_item_textview, R.id.tv_mail,
					mailStrArr);
			actvContent.setAdapter(mailArrayAdapter);
			// With a threshold of 1, the fixed suffix list can match after a single typed
			// character.
			actvContent.setThreshold(1);
			actvContent.setFocusable(true);

		} else {
			actvContent.setVisibility(View.GONE);
			etContent.setVisibility(View.VISIBLE);
			etContent.setFocusable(true);

		}

		actvContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int len = etContent.getText().toString().length();
					etContent.setSelection(len);
					if (len > 0) {
						if ((bMode & MODE_SINGLE_LINE) != 0 || (bMode & MODE_MULTIPLE_LINE) != 0) {
							ibClear.setVisibility(View.VISIBLE);
						}

					}
				} else {
					ibClear.setVisibility(View.GONE);
				}
			}
		});
		// On focus the cursor moves to the end of the text. The clear button appears only when
		// there is text and a single- or multi-line bit is set, and it hides when focus is lost.
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int len = etContent.getText().toString().length();
					etContent.setSelection(len);
					if (len > 0) {
						if ((bMode & MODE_SINGLE_LINE) != 0 || (bMode & MODE_MULTIPLE_LINE) != 0) {
							ibClear.setVisibility(View.VISIBLE);
						}

					}
				} else {
					ibClear.setVisibility(View.GONE);
				}
			}
		});

		// 删除编辑内容
		ibClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etContent.setText("");
				actvContent.setText("");
				ibClear.setVisibility(View.INVISIBLE);
				tvCount.setText(getCountText(0));
				tvCountOut.setVisibility(View.GONE);
			}
		});
		// 设置编辑框 文本改变事件
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String flowSum = editable.toString();
				updateEditTextContent(flowSum, etContent);

				int len = editable.length();
				// The shown count never goes above the limit, so text that is about to be cut
				// still reads "100/100字" rather than the longer length.
				int count1 = len > bCountLimit ? bCountLimit : len;
				tv_dynamic_count.setText(count1 + "/" + bCountLimit + "字");
			}
		});

		actvContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, so the suggestion list is rebuilt or hidden as soon as the
				// @ is typed or removed.
				attemptToShowDropdown(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String flowSum = editable.toString();
				updateEditTextContent(flowSum, actvContent);
			}
		});

		// 是否显示字数统计
		if ((bMode & MODE_SHOW_COUNT) != 0) {
			llCount.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.VISIBLE);
			tvCountOut.setVisibility(View.GONE);
		} else {
			llCount.setVisibility(View.GONE);
		}
		if (bDefaultValue != null && bDefaultValue.length() > 0 && ((bMode & MODE_SINGLE_LINE) != 0 || (bMode & MODE_MULTIPLE_LINE) != 0)) {
			ibClear.setVisibility(View.VISIBLE);
		}

		// 设置默认值
		if (StrUtil.isNotEmpty(bDefaultValue)) {
			etContent.setText(bDefaultValue);
			actvContent.setText(bDefaultValue);
		}
		// 设置提示语
		if (StrUtil.isNotEmpty(bHint)) {
			etContent.setHint(bHint);
			actvContent.setHint(bHint);
		}

		// 设置描述
		if (StrUtil.isNotEmpty(bDesc)) {
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText(bDesc);
		}

		// The first matching bit wins: single line, then fixed 8 lines, then growing multi-line,
		// otherwise a fixed 4-line box.
		if ((bMode & MODE_SINGLE_LINE) != 0) {
			// Height of 45 dp with layout weight 1000, so the field takes the spare space in its
			// LinearLayout.
			LinearLayout.LayoutParams etpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(context, 45), 1000);
			etContent.setLayoutParams(etpa);
			etContent.setSingleLine(true);
			etContent.setGravity(Gravity.CENTER_VERTICAL);
		}
		else if ((bMode & MODE_MORE_LINE) != 0) {
			LinearLayout.LayoutParams etpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			etContent.setLayoutParams(etpa);
			etContent.setLines(8);
			etContent.setGravity(Gravity.TOP | Gravity.LEFT);
			etContent.setScrollbarFadingEnabled(true);
		}
		else if ((bMode & MODE_MULTIPLE_LINE) != 0) {
			LinearLayout.LayoutParams etpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1000);
			etContent.setLayoutParams(etpa);
			etContent.setMinHeight(PixelUtil.dp2px(context, 45));
		}
		else {
			LinearLayout.LayoutParams etpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			etContent.setLayoutParams(etpa);
			etContent.setLines(4);
			etContent.setGravity(Gravity.TOP | Gravity.LEFT);
			etContent.setScrollbarFadingEnabled(true);
		}

		// This also keeps showSoftInput from requesting focus later, since it returns early for
		// this bit.
		if ((bMode & MODE_DIS_EDITABLE) != 0) {
			etContent.setFocusable(false);
			actvContent.setFocusable(false);
		}

		// 设置为手机号输入
		if ((bMode & MODE_MOBILEPHONE) != 0) {
			// Applied only to etContent; the autocomplete field keeps its own input type.
			etContent.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	/**
	 * Shared by both fields' watchers. An empty string returns at once, so clearing the field
	 * leaves the clear button and the over-limit note as they were.
	 */
	private void updateEditTextContent(String flowSum, EditText editText) {
		if (StrUtil.isEmpty(flowSum) || editText == null) {
			return;
		}
		try {
			int len = flowSum.length();

			if (type == 18) { // 去掉换行
				for (int i = 0; i < flowSum.length(); i++) {
					if (flowSum.charAt(i) == '\r') {
						flowSum = flowSum.replace(flowSum.charAt(i) + "", "");
					}
				}
			}

			// Over the limit, setText fires this watcher again with the shortened text, and that
			// inner pass hides tvCountOut. The outer pass then shows it. For example, 105
			// characters with a limit of 100 become 100, the cursor moves to 100, and the
			// over-limit note stays visible.
			if (isCountOut(len)) {
				editText.setText(flowSum.substring(0, bCountLimit));
				editText.setSelection(bCountLimit);
				tvCountOut.setVisibility(View.VISIBLE);
			} else {
				tvCountOut.setVisibility(View.GONE);
			}

			if (len > 0) {
				ibClear.setVisibility(View.VISIBLE);
			} else {
				ibClear.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Typing "abc@" builds one suggestion per suffix ("abc" followed by each suffix), sets the
	 * threshold to 3 and opens the list under group_editview_ll.
	 */
	private void attemptToShowDropdown(CharSequence s) {

		if (s != null && s.toString().endsWith("@")) { // 输入@号，需要自动匹配以下邮箱后缀，如1@qq.com
			String[] mailStrArr2 = new String[mailStrArr.length];

			for (int i = 0; i < mailStrArr.length; i++) {
				mailStrArr2[i] = s.toString().substring(0, s.length() - 1) + mailStrArr[i];
			}
			mailArrayAdapter = new ArrayAdapter<String>(context, R.layout.login_item_textview, R.id.tv_mail,
					mailStrArr2);
			actvContent.setAdapter(mailArrayAdapter);
			actvContent.setThreshold(s.length() - 1);
			actvContent.setDropDownAnchor(R.id.group_editview_ll);
			actvContent.showDropDown();

		} else if (s.toString().contains("@")) { // 已经输入@号后的提示邮箱

			String stringBeAtted = s.toString().substring(0, s.toString().indexOf("@")); // @号前的内容
			ListAdapter filterAdapter = actvContent.getAdapter();
			if (filterAdapter != null && filterAdapter.getCount() > 0) {

				// While the text before @ still matches the first suggestion, the existing
				// adapter's filter is reused. If that prefix has changed (for example "abd@q"
				// after suggestions for "abc"), a new list is built.
				if (!((String) actvContent.getAdapter().getItem(0)).startsWith(stringBeAtted)) {
					List<String> matchMailList = new ArrayList<String>();
					for (int i = 0; i < mailStrArr.length; i++) {
						String item = stringBeAtted + mailStrArr[i];
						// Keeps only suffixes that extend what has been typed, and drops an exact
						// match so that a finished address gets no suggestion.
						if (item.startsWith(s.toString()) && !item.equals(s.toString())) {
							matchMailList.add(item);
						}
					}
					if (matchMailList != null && matchMailList.size() > 0) {
						mailArrayAdapter = new ArrayAdapter<String>(context, R.layout.login_item_textview, R.id.tv_mail,
								matchMailList);
						actvContent.setAdapter(mailArrayAdapter);
						actvContent.setThreshold(stringBeAtted.length());
						actvContent.setDropDownAnchor(R.id.group_editview_ll);
						actvContent.showDropDown();
					}
				} else {
					actvContent.setDropDownAnchor(R.id.group_editview_ll);
					actvContent.showDropDown();
				}
			}
		} else {
			actvContent.dismissDropDown();
		}
	}

	/**
	 * Format used by the count row, without the 字 suffix that the live counter adds.
	 */
	String getCountText(int currentCount) {
		return currentCount + "/" + bCountLimit;
	}

	/**
	 * Strictly greater, so text of exactly bCountLimit characters is accepted without cutting.
	 */
	boolean isCountOut(int currentCount) {
		return currentCount > bCountLimit;
	}

	protected void getAndCheckData() {
		// Reads whichever field the mode made visible, trimmed, and keeps it in content.
		if ((bMode & MODE_EMAIL) != 0) {
			content = actvContent.getText().toString().trim();
		} else {
			content = etContent.getText().toString().trim();
		}
		// The checks run in order and only the first failure is toasted. If the empty check passes
		// because MODE_ALLOW_EMPTY is set, an empty string still goes through the minimum length
		// check but skips the format checks.
		if (StrUtil.isEmpty(content) && ((bMode & MODE_ALLOW_EMPTY) == 0)) {
			Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (content.length() < bCountLimitMin) {
			Toast.makeText(context, "字数太少(最少" + bCountLimitMin + "个字符)", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNotEmpty(content) && (bMode & MODE_MOBILEPHONE) != 0 && !isMobilephone(content)) {
			Toast.makeText(context, "请填写\"1(3/5/8)\" 开始的11位手机号码", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNotEmpty(content) && (bMode & MODE_PHONE) != 0 && !isMobilephone(content) && !isTelephone(content)) {
			Toast.makeText(context, "请填写\"1(3/5/8)\" 开始的11位手机号码" + "\n或者固定电话", Toast.LENGTH_SHORT).show();
		} else if (StrUtil.isNotEmpty(content) && (bMode & MODE_EMAIL) != 0 && !isEmail(content)) {
			Toast.makeText(context, "请填写正确的邮箱地址", Toast.LENGTH_SHORT).show();
		} else if (listener != null) {
			listener.onEditFinish(context, content);
		} else {
			setResultOk(content);
		}
	}

	/**
	 * Accepts exactly 11 digits where the first is 1 and the second is 3, 5 or 8; for example, a
	 * number starting 14 fails.
	 */
	private boolean isMobilephone(String content2) {
		if (null == content2)
			return false;
		String regex = "^[1][358]\\d{9}$";
		return content2.matches(regex);
	}

	private boolean isTelephone(String phoneNum) {
		if (null == phoneNum) {
			return false;
		}

		return true;
	}

	/**
	 * Requires a local part of letters, digits, _, - or . followed by @. The host is either
	 * dot-ended labels or a bracketed dotted-number prefix, and it ends in a 2–4 letter or 1–3
	 * digit final part, so a five-letter ending fails.
	 */
	public boolean isEmail(String mailStr) {
		String regExpression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(regExpression);
		Matcher matcher = pattern.matcher(mailStr);
		return matcher.matches();
	}

	public void setResultOk(String content) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService((INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		Intent intent = new Intent();
		intent.putExtra(KEY_RETURN_VALUE, content);

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public interface OnEditFinishListener extends Serializable {
		public abstract void onEditFinish(Context context, String content);
	}

	/**
	 * Package-private and never assigned in this class; while it is null, saving always goes
	 * through setResultOk.
	 */
	OnEditFinishListener listener;

}
