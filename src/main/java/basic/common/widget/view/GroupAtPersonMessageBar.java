/*
 * Hidden by default, the bar shows one node from GroupAtPersonController as caller-formatted text
 * plus an icon picked by the node's type. setMission binds the node and makes the bar visible.
 * Taps on the bar and on its close button are forwarded, together with the bound node, to a single
 * OnClickMessageBarListener.
 */
package basic.common.widget.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

public class GroupAtPersonMessageBar extends RelativeLayout {

	private Context context;
	private TextView msgText;
	private ImageView icon;
	private View closeBtn;
	private GroupAtPersonController.AtNode atNode;
	private OnClickMessageBarListener listener;

	/**
	 * Copied from the node in setMission. When false, taps on the bar are ignored, but the close
	 * button still reports.
	 */
	private boolean isClickable = true;

	public GroupAtPersonMessageBar(Context context) {
		super(context);
		init(context);
	}

	public GroupAtPersonMessageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupAtPersonMessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Hides the bar before inflating, so a new bar stays invisible until setMission. The icon is
	 * looked up by the support library's R.id.icon, so the layout has to use that id.
	 */
	private void init(Context context) {
		this.context = context;
		hideMessageBar();
		LayoutInflater.from(context).inflate(R.layout.layout_at_person_message_bar, this);
		msgText = (TextView) findViewById(R.id.msg);
		closeBtn = findViewById(R.id.close);
		icon = (ImageView) findViewById(android.support.v4.R.id.icon);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before setMission runs, atNode is null and the listener receives null.
				if (listener != null && isClickable) {
					listener.onClickMessageBar(atNode);
				}
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose(atNode);
				}
			}
		});
	}

	/**
	 * Only the AT, broadcast and invite types set the icon. For other types the icon keeps the
	 * visibility and image left by the previous call.
	 */
	public void setMission(SpannableStringBuilder msg, GroupAtPersonController.AtNode node) {
		atNode = node;
		isClickable = node.isClickable();
		msgText.setText(msg);
		int type = node.getType();
		if (type == GroupAtPersonController.TYPE_AT) {
			icon.setVisibility(View.GONE);
		} else if (type == GroupAtPersonController.TYPE_BROAD_CAST) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.at_msg_bar_icon_broadcast);
		} else if (type == GroupAtPersonController.TYPE_INVITE) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.at_msg_bar_icon_invite);
		}

		showMessageBar();
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void setOnClickMessageBarListener(OnClickMessageBarListener l) {
		listener = l;
	}

	private void showMessageBar() {
		setVisibility(View.VISIBLE);
	}

	public void hideMessageBar() {
		setVisibility(View.GONE);
	}

	public interface OnClickMessageBarListener {

		void onClose(GroupAtPersonController.AtNode node);

		void onClickMessageBar(GroupAtPersonController.AtNode msg);

	}

}
