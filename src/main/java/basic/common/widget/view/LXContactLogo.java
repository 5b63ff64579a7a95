/*
 * A contact avatar view that inflates a round logo, a border and a gender badge, then fills them
 * through initContactLogo. Every initContactLogo overload forwards to the seven-argument version
 * with defaults. That version loads the image, sets the gender badge, installs click and
 * long-click handling and can resize the views. Clicks go to a caller listener if one is set;
 * otherwise they open a group member or contact page using the stored room ids and source type, so
 * setRoomId and setSourceType must be called before a click to affect where it leads.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import basic.common.util.GlideImgManager;
import basic.common.util.LXUtil;
import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;
import basic.common.widget.image.CircularImage;

import com.lanterel.instantgame.R;

/**
 * 联系人的头像UI
 */
public class LXContactLogo extends RelativeLayout {
	public static final String TAG = "lxcontactlogo";
	public static final boolean DEBUG = true;

	/***
	 * 头像的单独点击事件
	 */
	public static interface ClickListener {
		public void onClick();
	}

	public static interface LongClickListener {
		public void onLongClick();
	}

	public Context mContext;
	protected CircularImage border, logo;
	protected ImageView iv_gender_contact;
	private RelativeLayout logoFrame;
	private long srcRoomId; // 进入房间id
	/**
	 * Default source type passed to LXUtil.seeContact when no room id is set.
	 */
	private String sourceType = "5";
	
	/**
	 * When non-zero at click time, the click opens the group member view for this room instead of
	 * the contact view.
	 */
	private long roomId;
	public void setRoomId(long roomId){
		this.roomId = roomId;
	}

	private ClickListener mClickListener;
	private LongClickListener mLongClickListener;

	public LXContactLogo(Context context) {
		this(context, null);
	}

	public LXContactLogo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public ClickListener getmClickListener() {
		return mClickListener;
	}

	public void setmClickListener(ClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public LongClickListener getmLongClickListener() {
		return mLongClickListener;
	}

	public void setmLongClickListener(LongClickListener mLongClickListener) {
		this.mLongClickListener = mLongClickListener;
	}

	public LXContactLogo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 加载布局
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService("layout_inflater");
		inflater.inflate(R.layout.cus_contact_logo, this);
		// logoFrame is this view itself, so reBuildLogo resizes the whole control.
		logoFrame = this;
		logo = (CircularImage) this.findViewById(R.id.img_contact_logo);
		border = (CircularImage) this.findViewById(R.id.img_contact_corner);
		 iv_gender_contact=(ImageView) this.findViewById(R.id.iv_gender_contact);
	}

	/**
	 * Shows a fixed resource and makes the view not clickable; no listeners are installed.
	 */
	public void initForSimpleImageView(int resid) {
		this.setClickable(false);
		logo.setImageResource(resid);
	}

	/***
	 * @param accountId
	 * @param logoUrl 联系人的头像
	 */
	public void initContactLogo(long sourceRoomId, final long accountId, String logoUrl,
			boolean iswhiteCircle, int borderRRaduis, boolean clickEnable,int gender) {
		// A zero room id keeps the value set earlier by setSrcRoomId or a previous call.
		if (sourceRoomId != 0) {
			this.srcRoomId = sourceRoomId;
		}
		// Non-empty URLs load with the default logo as both placeholder and error image; otherwise
		// the default is shown directly.
		if (StrUtil.isNotEmpty(logoUrl)) {
			GlideImgManager.getInstance().showImg(mContext, logo, logoUrl, R.mipmap.default_logo, R.mipmap.default_logo);
		} else {
			GlideImgManager.getInstance().showImg(mContext, logo, R.mipmap.default_logo);
		}
		if (iswhiteCircle) {
			border.setVisibility(View.GONE);
		} else {
			border.setVisibility(View.GONE);
		}
		
		//设置性别
		if(gender==1){
			iv_gender_contact.setVisibility(View.VISIBLE);
			iv_gender_contact.setImageResource(R.mipmap.icon_gender_boy);
		}else if(gender==2){
			iv_gender_contact.setVisibility(View.VISIBLE);
			iv_gender_contact.setImageResource(R.mipmap.icon_gender_girl);
		}else{
			iv_gender_contact.setVisibility(View.GONE);
		}
		
		if (clickEnable) {
			// The navigation listener is installed only for a positive account id and when no
			// click listener was set before this call, so setting mClickListener earlier
			// suppresses it.
			if (accountId > 0 && mClickListener == null) {
				this.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Checked again at click time, so a listener set after initialization
							// still takes over.
							if (mClickListener != null) {
								mClickListener.onClick();
							} else {

                                if (roomId != 0){
                                    // Exceptions from opening the page are printed and swallowed,
                                    // so the click cannot crash the view.
                                    LXUtil.seeGroupMember(mContext, roomId, accountId);
                                }else {
                                    LXUtil.seeContact(mContext, srcRoomId,
                                            accountId, sourceType);
                                }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// For a non-positive account id, or when a long-click listener exists, both listeners
			// only forward to the caller's callbacks. When this applies together with the block
			// above (positive id, long-click listener set, no click listener), this click listener
			// replaces the navigation one.
			if (accountId <= 0 || mLongClickListener != null) {
				this.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						if (mLongClickListener != null) {
							mLongClickListener.onLongClick();
						}
						// Always consumes the long press, even with no listener set.
						return true;
					}
				});

				this.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.onClick();
						}
					}
				});
			}
		}

		// A positive radius resizes the control to a square of that many dp; zero or negative
		// keeps the layout sizes.
		if (borderRRaduis > 0) {
			reBuildLogo(borderRRaduis, borderRRaduis);
		}
	}

	public long getSrcRoomId() {
		return srcRoomId;
	}

	public void setSrcRoomId(long srcRoomId) {
		this.srcRoomId = srcRoomId;
	}

	public void initContactLogo(long accountId, String logoUrl,int gender) {
		initContactLogo(0, accountId, logoUrl, true, 0, true,gender);
	}
	public void initContactLogo(long accountId, String logoUrl) {
		initContactLogo(0, accountId, logoUrl, true, 0, true,0);
	}

	public void initContactLogo(long sourceRoomId, long accountId,
			String logoUrl) {
		initContactLogo(sourceRoomId, accountId, logoUrl, true, 0, true,0);
	}

	public void initContactLogo(long sourceRoomId, long accountId,
			String logoUrl, boolean iswhiteCircle) {
		initContactLogo(sourceRoomId, accountId, logoUrl, iswhiteCircle, 0,
				true,0);
	}

	public void initContactLogo(long accountId, String logoUrl, boolean iswhiteCircle) {
		initContactLogo(0, accountId, logoUrl, iswhiteCircle, 0, true,0);
	}

	public void initContactLogo(long sourceRoomId, long accountId, String logoUrl,
			boolean iswhiteCircle, boolean clickEnable) {
		initContactLogo(sourceRoomId, accountId, logoUrl, iswhiteCircle, 0,
				clickEnable,0);
	}

	public void initContactLogo(long sourceRoomId, long accountId, String logoUrl,
			boolean iswhiteCircle, boolean clickEnable,int gender) {
		initContactLogo(sourceRoomId, accountId, logoUrl, iswhiteCircle, 0,
				clickEnable,gender);
	}

	private void reBuildLogo(int width, int height) {
		int w, h;
		FrameLayout.LayoutParams imgLp;

		// For a width of 40, the logo becomes 40dp, the border 45dp and the whole control 50dp,
		// each converted to pixels by dp2px.
		w = PixelUtil.dp2px(this.getContext(), width);
		h = PixelUtil.dp2px(this.getContext(), height);
		imgLp = new FrameLayout.LayoutParams(w, h);
		// Centres the logo inside the larger border.
		imgLp.gravity = Gravity.CENTER;
		logo.setLayoutParams(imgLp);
		int bw = PixelUtil.dp2px(this.getContext(), width + 5);
		int bh = PixelUtil.dp2px(this.getContext(), height + 5);
		FrameLayout.LayoutParams borderLp = new FrameLayout.LayoutParams(bw, bh);
		border.setLayoutParams(borderLp);

		int fw, fh;
		// The frame is 5dp larger than the border. In the example, dp2px(50) gives a
		// frame of 100px.
		fw = PixelUtil.dp2px(this.getContext(), width + 10);
		fh = PixelUtil.dp2px(this.getContext(), height + 10);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fw, fh);
		// Replaces this view's own layout params with RelativeLayout params sized to the frame.
		logoFrame.setLayoutParams(lp);
	}

	public CircularImage getBorder() {
		return border;
	}

	public void setBorder(CircularImage border) {
		// Only swaps the field; the view in the inflated layout stays where it is.
		this.border = border;
	}

	public CircularImage getLogo() {
		return logo;
	}

	public void setLogo(CircularImage logo) {
		this.logo = logo;
	}
}
