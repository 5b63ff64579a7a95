/*
 * Shows a list of HTML notice strings in a ViewFlipper as single-line centred text views, one view
 * per notice, and reports taps by notice index. addNotice rebuilds the children and keeps the
 * list. onClick maps the tapped view's tag back to that list and forwards the position and text to
 * the registered listener.
 */
package basic.common.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanterel.instantgame.R;

import java.util.List;

public class NoticeView extends ViewFlipper implements View.OnClickListener {
	private Context mContext;
	private List<String> mNotices;
	private OnNoticeClickListener mOnNoticeClickListener;

	/**
	 * This constructor is used when the view is created in code.
	 */
	public NoticeView(Context context) {
		super(context);
		init(context);
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * mContext must be set first because dp2px reads the display metrics through it.
	 */
	private void init(Context context) {
		mContext = context;
		setFlipInterval(3000); // 设置view翻页的时间间隔，毫秒为单位
		setPadding(dp2px(5), dp2px(5), dp2px(5), dp2px(5)); // 设置内边距
		setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_in));
		setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.notice_out));
	}

	public void addNotice(List<String> notices){
		this.mNotices = notices;
		// Previous notices are removed, so each call replaces the list rather than appending to
		// it.
		this.removeAllViews();
		for (int i = 0; i < this.mNotices.size(); i++) {
			String notice = notices.get(i);
			TextView tv = new TextView(mContext);
			tv.setSingleLine();
			tv.setText(Html.fromHtml(notice));
			tv.setTextSize(14);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.parseColor("#666666"));
			tv.setGravity(Gravity.CENTER);
			// The tag holds the list index that onClick casts back to Integer to look up the
			// notice.
			tv.setTag(i);
			tv.setOnClickListener(this);
			addView(tv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onClick(View v) {
		 int position = (Integer)v.getTag();
		 String notice = mNotices.get(position);
		 if(mOnNoticeClickListener != null){
		 mOnNoticeClickListener.onNotieClick(position,notice); }
	}

	public void setOnNoticeClickListener(OnNoticeClickListener listener) {
		 mOnNoticeClickListener = listener; 
	}

	/**
	 * The float result is truncated by the int cast; for example, 5 dp at density 1.5 gives 7.5
	 * and returns 7.
	 */
	private int dp2px(float dp) {
		return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                mContext.getResources().getDisplayMetrics());
	}

	public interface OnNoticeClickListener {
		void onNotieClick(int position, String notice); 
	}
}
