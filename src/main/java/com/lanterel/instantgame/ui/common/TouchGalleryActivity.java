/*
 * A full-screen gallery that pages through a list of MediaResource items taken from the launching
 * intent, with an optional zoom animation in and out from the caller's thumbnail. initFromIntent
 * prefixes remote paths with the picture domain and may reorder the items using their row-count
 * strings; the list then feeds an ImagePagerAdapter inside the ViewPager. currentPosition is the
 * shared cursor that every save, delete and forward action reads, and setcurrentPage is the only
 * code that moves it on a page change. Image saves go through Glide's cache file, and video saves
 * go through a worker thread; both then reach the main-thread handler, which writes to the album
 * folder and broadcasts a media scan. While the entry animation is running, the back key does
 * nothing.
 */
package com.lanterel.instantgame.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.config.Constants;
import basic.common.http.HTTPException;
import basic.common.http.IHttpResponseListener;
import basic.common.model.CloudContact;
import basic.common.model.MediaResource;
import basic.common.qrcode.QRUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.FileUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.LXUtil;
import basic.common.util.OriginalPictureManager;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.CusTouchViewPager;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.SmoothImageView;
import basic.common.widget.view.previewphoto.tools.PhotoViewAttacher;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.Result;
import com.jaeger.library.StatusBarUtil;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.ImagePagerAdapter;
import com.lanterel.instantgame.im.IMHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片浏览，图片缩放
 *
 */
public class TouchGalleryActivity extends AbsBaseFragmentActivity implements
		PhotoViewAttacher.OnViewTapListener, View.OnClickListener, IHttpResponseListener,
		SmoothImageView.TransformListener {
	public static int TYPE_SHOW_DESC = 1;// 显示描述
	public static int TYPE_NO_DESC = 2;// 不显示描述
	public static int COMMENT_REQUEST_CODE = 1001;
	/**
	 * GOTO_VIDEOPLAY is used as a request code in onActivityResult, and DOWNLOAD_VIDEO is used as
	 * a handler message code, so the two must stay distinct from MSG_COPY_FILE and from the
	 * literal 1 case in the handler.
	 */
	public static final int GOTO_VIDEOPLAY = 10002;// 从点击视频跳到视频播放界面
	public static final int DOWNLOAD_VIDEO = 10001;// 下载视频
	public static final int IMAGE_GALLERY = 1;
	public static final int VIDEO_GALLERY = 2;
	public static final int QRCODE_GALLERY = 3;

	private static final int MSG_CHANGE_NODE_STATE = 10;
	private static final int MSG_COPY_FILE = 20;
	private static final String ALBUM_PATH = FileUtil.getAidFolder()
			+ "/save_img/";
	/**
	 * This is 50 × 1024 × 1024 = 52,428,800 bytes, the size at which onClick shows the over-limit
	 * dialog for a local video.
	 */
	private static final long VOICE_VIDEO_MEMORY = 50 * 1024 * 1024;

	/**
	 * The index of each label must match the position branches in showBottomDialog, which pick
	 * their action by index and by gallery type, not by the label text.
	 */
	private static String[] MENU_LIST_STR = { "发送", "保存图片", "删除" };
	private static String[] MENU_LIST_STR_2 = { "发送", "保存图片", "识别图中二维码" };
	private static String[] MENU_LIST_STR_3 = { "保存视频", "删除" };
	public static final String INTENT_NEED_TRANSITION_ANIMATION = "INTENT_NEED_TRANSITION_ANIMATION";// 是否要动画
	public static final String INTENT_PIC_START_X = "INTENT_PIC_START_X";//图片主页坐标x
	public static final String INTENT_PIC_START_Y = "INTENT_PIC_START_Y";//图片主页坐标y
	public static final String INTENT_PIC_WIDTH = "INTENT_PIC_WIDTH";//图片主页宽度
	public static final String INTENT_PIC_HEIGHT = "INTENT_PIC_HEIGHT";//图片主页高度
	public static final String INTENT_CHANGE_HEIGHT="INTENT_CHANGE_HEIGHT";//图片变化高度
	private int type = TYPE_SHOW_DESC;
	private FrameLayout flContainer;
	private LinearLayout llDesc, ll_transpond;
	private InputMethodManager inputManager;
	/**
	 * Keys are the domain-formatted file paths and the values start as false; a duplicate path
	 * keeps a single entry.
	 */
	private Map<String, Boolean> imgUrls = new HashMap<>();
	protected Bitmap bitmap;
	private ArrayList<MediaResource> items = new ArrayList<>();
	private boolean isHaveTranspond;
	private RelativeLayout bottomBar, topBar;
	private TextView num, tvTitle, tvContent;
	private TextView commentCount, praiseCount, tvComment;// 评论数,赞数,评论text
	private CheckBox cbPraise;// 赞

	private CusTouchViewPager mViewPager;
	private ImageButton ibtnMenu;
	private ImagePagerAdapter pagerAdapter;
	private ArrayList<CloudContact> selectContact;
	private int pos;
	private long fromAid;
	private long id;
	/**
	 * Unlike pos, which is read once from the intent, this tracks the visible page and is the
	 * index used by remove, saveImg, forwarding and back-transition.
	 */
	private int currentPosition = 0;// 当前图片位置
	private EditText editText;
	private String toFilePath;
	/**
	 * This is overwritten by saveImg and read later by the handler when the copy runs, so the
	 * destination name is whatever the field holds at that moment.
	 */
	private String fileName="default_pic";//点击保存图片的名字
	private boolean isShowBottomDialog;

	//图片动画
	private boolean needTransitionAnimation=false;//是否需要做动画
	private int picStartX,picStartY,picWidth,picHeight,picChangeHeight;
	/**
	 * This stays false until onTransformComplete reports a mode other than 2, and onBackPressed
	 * ignores back presses until then.
	 */
	private boolean transitionAnimationOver=false;//动画是否做完了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.act_touchgallery;
	}

	/**
	 * Reads the thumbnail geometry for the transition; every missing value defaults to 0, and the
	 * animation flag defaults to off.
	 */
	@Override
	protected void getBundle(Bundle extras) {
		if(extras!=null){
			//拿不拿动画数据
			needTransitionAnimation=extras.getBoolean(INTENT_NEED_TRANSITION_ANIMATION,false);
			picStartX=extras.getInt(INTENT_PIC_START_X,0);
			picStartY=extras.getInt(INTENT_PIC_START_Y,0);
			picWidth=extras.getInt(INTENT_PIC_WIDTH,0);
			picHeight=extras.getInt(INTENT_PIC_HEIGHT,0);
			picChangeHeight = extras.getInt(INTENT_CHANGE_HEIGHT,0);
		}
		super.getBundle(extras);
	}

	@Override
	protected void setDeepDownStatusBarStyle() {
		StatusBarUtil.setColor(this,getResources().getColor(R.color.transparent),0);
	}

	@Override
	protected void enableDeepDownStatusBarEffect() {

	}

	/**
	 * initFromIntent must run before the adapter is built, because it replaces the items list that
	 * the adapter receives. initView must run before the padding call, which needs flContainer.
	 */
	@Override
	protected void setUpView(View view) {
		initFromIntent();
		initView();
		flContainer.setPadding(0, AndroidSysUtil.getStatusBarHeight(context), 0,
				0);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pagerAdapter = new ImagePagerAdapter(this, items);
		if(needTransitionAnimation){
			pagerAdapter.setTransitionParameters(picStartX,picStartY,picWidth,picHeight,picChangeHeight);
			pagerAdapter.setTransitionListener(this);
		}
		pagerAdapter.setOnViewTapListener(this);
		ibtnMenu.setOnClickListener(this);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		// The page listener is added only after this call, so setcurrentPage is called directly to
		// show the first counter, for example "3/5" when pos is 2 and there are five items.
		mViewPager.setCurrentItem(pos);
		setcurrentPage(pos);
		cbPraise.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				topBar.setVisibility(View.VISIBLE);
				setcurrentPage(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pagerAdapter
				.setOnItemLongClickListener(new ImagePagerAdapter.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClicked(View view, int position) {
						// Returning false when the dialog is disabled leaves the long press
						// unconsumed.
						if (isShowBottomDialog) {
							showBottomSaveDialog();
							return true;
						}
						return false;
					}
				});
		pagerAdapter
				.setOnItemClickListener(new ImagePagerAdapter.OnItemClickListener() {
					@Override
					public void onItemClicked(View view, int position) {
						// This toggles between VISIBLE and INVISIBLE, so the bar keeps its layout
						// space. fadeOut, by contrast, uses GONE.
						if (topBar.getVisibility() == View.VISIBLE) {
							topBar.setVisibility(View.INVISIBLE);
						} else {
							topBar.setVisibility(View.VISIBLE);
						}
						MediaResource resource = items.get(position);
					}
				});

	}

	/**
	 * Extras come from the intent directly, not from the bundle passed to getBundle. clickIndex
	 * defaults to 0, and fromAid and id default to -1.
	 */
	protected void initFromIntent() {
		Intent i = getIntent();
		pos = i.getIntExtra("clickIndex", 0);
		type = i.getIntExtra("type", TYPE_SHOW_DESC);
		fromAid = i.getLongExtra("fromAid", -1);
		id = i.getLongExtra("id", -1);
		isHaveTranspond = i.getBooleanExtra("isHaveTranspond", false);//获取是否可以转发
		isShowBottomDialog = i.getBooleanExtra("isShowBottomDialog", true);// 是否显示底部弹窗
		items = (ArrayList<MediaResource>) i
				.getSerializableExtra("mediaList");
		items = (ArrayList<MediaResource>) getImgListAndDomain(items);

		if (items.size() > 0) {
			int type = items.get(0).getFileType();
			// Reordering is applied only when the first item carries both row-count strings; the
			// other items are not checked before getCorrectPos runs on them.
			if (StrUtil.isNotEmpty(items.get(0).getRowCountAryAndroid())
					&& StrUtil.isNotEmpty(items.get(0).getRowCountAry())) {
				// An item whose slot is already taken goes to the first free slot, so every slot
				// is filled once and no item is lost.
				MediaResource[] temp = new MediaResource[items.size()];
				for (MediaResource r : items) {
					// The computed slot is clamped to the last index, so with 3 items a computed
					// position of 6 becomes slot 2.
					int pos = Math.min(getCorrectPos(r.getRowCountAry(),
							r.getRowCountAryAndroid()), items.size() - 1);
					if (temp[pos] != null) {
						pos = 0;
						while (temp[pos] != null) {
							++pos;
						}
					}
					temp[pos] = r;
				}
				items.clear();
				Collections.addAll(items, temp);
			}
		}

		// Each path is formatted with the picture domain before it is used as a key, the same call
		// getImgListAndDomain made for remote paths.
		if (items.size() > 0) {
			for (MediaResource resource : items) {
				imgUrls.put(
						ImageUrlUtil.formatPic(resource.getFilePath(),
								Constants.DOMAIN_PIC), false);
			}
		}
	}

	/**
	 * A null or empty list is returned as it is. Otherwise remote items have their file path
	 * rewritten in place with the picture domain, local paths are kept, and a new list holding the
	 * same objects is returned.
	 */
	public static List<MediaResource> getImgListAndDomain(
			List<MediaResource> imgList) {
		if (imgList == null || imgList.size() <= 0)
			return imgList;
		List<MediaResource> temp = new ArrayList<>();
		for (MediaResource mediaResource : imgList) {
			// 远程链接
			if (!ImageUrlUtil.isLocalPath(mediaResource.getFilePath())) {
				mediaResource.setFilePath(ImageUrlUtil.formatPic(
						mediaResource.getFilePath(), Constants.DOMAIN_PIC));
			}
			temp.add(mediaResource);
		}
		return temp;
	}

	/**
	 * Sums the first N entries of the comma list rowCountAry, where N is the first number in
	 * rowCountAryAndroid, then adds the second number of rowCountAryAndroid. For example, "3,2,4"
	 * with "2,1" gives 3 + 2 + 1 = 6. Either string being empty gives 0.
	 */
	private static int getCorrectPos(String rowCountAry,
			String rowCountAryAndroid) {
		if (StrUtil.isEmpty(rowCountAry) || StrUtil.isEmpty(rowCountAryAndroid))
			return 0;
		String[] rowCountAryArr = rowCountAry.split(",");
		String[] rowCountAryAndroidArr = rowCountAryAndroid.split(",");
		int sum = 0;
		try {
			if (rowCountAryAndroidArr != null) {
				int count = Integer.parseInt(rowCountAryAndroidArr[0]);
				if (rowCountAryArr != null) {
					for (int i = 0; i < count; ++i) {
						sum += Integer.parseInt(rowCountAryArr[i]);
					}
					sum += Integer.parseInt(rowCountAryAndroidArr[1]);
				}
			}
		} catch (Exception e) {
			// On a parse error or a short array, the partial sum reached so far is returned rather
			// than 0.
			e.printStackTrace();
		}
		return sum;
	}

	private void initView() {
		num = $(R.id.images_num);
		flContainer = $(R.id.fl_container);
		llDesc = $(R.id.ll_desc);
		topBar = $(R.id.top_bar);
		bottomBar = $(R.id.rl_bottombar);
		mViewPager = $(R.id.gallery_viewer);
		ibtnMenu = $(R.id.ibtn_menu);
		commentCount = $(R.id.tv_comment_count);// 评论数
		praiseCount = $(R.id.tv_praise_count);// 赞数
		tvComment = $(R.id.tv_comment);// 写评论
		cbPraise = $(R.id.cb_priase);
		tvTitle = $(R.id.tv_date);
		tvContent = $(R.id.tv_content);
		ll_transpond = $(R.id.ll_transpond);

		tvComment.setOnClickListener(this);
		commentCount.setOnClickListener(this);
		praiseCount.setOnClickListener(this);
		ll_transpond.setOnClickListener(this);

		// The forward row is shown only when the launcher passed isHaveTranspond as true.
		if (isHaveTranspond) {
			ll_transpond.setVisibility(View.VISIBLE);
		} else {
			ll_transpond.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹出长按保存图片dialog
	 */
	public void showBottomSaveDialog() {
		// This menu has a single entry, so only position 0 does anything, and it saves the current
		// page through saveImg.
		String[] items = { "保存图片" };
		CusListMenuDialog dialog = new CusListMenuDialog(this, items);
		dialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
			@Override
			public void onDialogClick(BaseAdapter parent, int position) {
				if (position == 0) {
					saveImg();
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.showBottomDialog();
		}
	}

	/**
	 * The type picks the menu list: IMAGE_GALLERY gives send/save/delete, QRCODE_GALLERY gives
	 * send/save/decode, and VIDEO_GALLERY gives save video/delete. The result is used only by the
	 * QR decode branch.
	 */
	public void showBottomDialog(final int type,
			final Result result) {
		CusListMenuDialog dialog = null;
		if (type == IMAGE_GALLERY) {
			dialog = new CusListMenuDialog(this, MENU_LIST_STR);
		}
		if (type == QRCODE_GALLERY) {
			dialog = new CusListMenuDialog(this, MENU_LIST_STR_2);
		}
		if (type == VIDEO_GALLERY) {
			dialog = new CusListMenuDialog(this, MENU_LIST_STR_3);
		}
		dialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
			@Override
			public void onDialogClick(BaseAdapter parent, int position) {

				if (position == 0) {
					// Position 0 saves the video only for VIDEO_GALLERY.
					if (type == VIDEO_GALLERY) {// 视频
						final String filePath = items.get(currentPosition)
								.getFilePath();
						if (filePath.startsWith("/upload")
								|| filePath.startsWith("http://")) {
							toFilePath = getToFilePath();
							showProgressDialog();
							// The download result is sent through the handler, so the progress
							// dialog is hidden and the toast is shown on the thread that owns the
							// handler.
							new Thread() {
								public void run() {
									try {
										int result = FileUtil.downloadFile(
												filePath, toFilePath);
										Message msg = new Message();
										msg.what = DOWNLOAD_VIDEO;
										msg.obj = result;
										handler.sendMessage(msg);
									} catch (Exception e) {
									}
								}
							}.start();
						} else {
							toFilePath = filePath;
							Message msg = new Message();
							msg.what = DOWNLOAD_VIDEO;
							msg.obj = 1;
							handler.sendMessage(msg);
						}
					}
				} else if (position == 1) {
					// Position 1 deletes in the video menu but saves an image in the other two
					// menus.
					if (type == VIDEO_GALLERY) {// 视频
						remove();
					} else {
						if (imgUrls != null) {
							saveImg();
						} else {
							Toast.makeText(TouchGalleryActivity.this, "保存失败",
									0).show();
						}
					}
				} else if (position == 2) {
					// Position 2 deletes only in the image menu; in the QR menu it hands the
					// decode result to QRUtil.
					if (type == IMAGE_GALLERY) {
						remove();
					} else {
						QRUtil.getInstance().handleDecode(context, result);
					}
				}
			}
		});
		if (dialog != null && !dialog.isShowing()) {
			dialog.showBottomDialog();
		}
	}

	/**
	 * 设置当前第几页
	 */
	private void setcurrentPage(int position) {
		// The counter is one-based, so position 0 of 4 items shows "1/4".
		this.currentPosition = position;
		if (num != null) {
			num.setText(((position) + 1) + "/" + items.size());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 图片返回
	 */
	public void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * 点击图片
	 */
	@Override
	public void onViewTap(View view, float x, float y) {
		// With exactly one item a tap closes the gallery; with more, it toggles the top bar using
		// the fade animations.
		if (items != null && items.size() == 1) {
			onBackPressed();
		} else if (topBar != null) {
			if (topBar.isShown()) {
				fadeOut();
			} else {
				fadeIn();
			}
		}
	}

	/**
	 * 渐现动画
	 */
	private void fadeIn() {
		AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(500);
		topBar.setVisibility(View.VISIBLE);
		topBar.startAnimation(fadeInAnim);
	}

	/**
	 * 渐隐动画
	 */
	private void fadeOut() {
		AlphaAnimation fadeInAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeInAnim.setDuration(500);
		// Visibility is set before the animation starts, so the bar's final state does not depend
		// on the animation finishing.
		topBar.setVisibility(View.GONE);
		topBar.startAnimation(fadeInAnim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_transpond:// 转发
			// Only file type 5 with a local path gets the size check; paths starting with
			// "/upload" skip it.
			MediaResource resource = items.get(currentPosition);
			if (resource.getFileType() == 5) {
				String videopath = resource.getFilePath();
				if (!videopath.startsWith("/upload")) {
					File video = new File(videopath);
					if (video.length() >= VOICE_VIDEO_MEMORY) {
						showOverMemoryDialog();
						break;
					}
				}
			}
			break;
		// Tapping either the comment count or the praise count closes the activity.
		case R.id.tv_comment_count:
		case R.id.tv_praise_count:// 返回
			finish();
			break;
		}
	}

	/**
	 * Saves the current page's image under a name made of the 14-digit local time stamp followed
	 * by ".jpg". The copy happens later, in the handler, through DownIMG.
	 */
	protected void saveImg() {
		long time = System.currentTimeMillis();
		Date d1 = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		String url = items.get(currentPosition).getFilePath();
		fileName = format.format(d1) + ".jpg";
		DownIMG(url, fileName);
	}

	private void DownIMG(String url, final String fileName) {
		// If the original picture has already been downloaded, its local path replaces the URL
		// before formatting and the Glide lookup.
		if (OriginalPictureManager.getInstance().isOriginalPictureDownloaded(
				url)) {
			url = OriginalPictureManager.getInstance()
					.getOriginalPicturePath(url);
		}

		url = AndroidSysUtil.formatPictureUrl(url);
		GlideImgManager.getInstance().findInCacheOrDownload(context, url,
				new SimpleTarget<File>() {

					@Override
					public void onResourceReady(@NonNull File resource,
							@Nullable Transition<? super File> transition) {
						// A missing or empty result sends no message, so nothing is saved and no
						// toast appears.
						if (resource != null && resource.exists()) {
							Message msg = new Message();
							msg.what = MSG_COPY_FILE;
							msg.obj = resource;
							handler.sendMessage(msg);
						}
					}
				});
	}

	@Override
	public void onComplete(Object tag, String resultJson) {
		try {
			JSONObject json = new JSONObject(resultJson);
			String msg = json.optString("msg");
			int s = json.optInt("s");
			int errorCode = json.optInt("errorCode");
			// The response counts as success only when "s" is 1; the success toast depends on the
			// request tag, and any other "s" value logs the error code and message.
			if (s == 1) {
				if (tag.equals("sendPraise")) {
					Toast.makeText(this, "操作成功", 0).show();
				} else if (tag.equals("sendComment")) {
					Toast.makeText(this, "评论成功", 0).show();
				}
			} else {
				Toast.makeText(this, "操作失败", 0).show();
				Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Object tag, HTTPException error) {
		Toast.makeText(this, getString(R.string.net_error), 0).show();
	}

	public void keyBoardCancleOrShow(boolean isShow) {
		View view = getWindow().peekDecorView();
		// When the window has no decor view there is no token to hide with, so it falls back to
		// toggling the keyboard.
		if (isShow || view == null) {
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			return;
		}
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == COMMENT_REQUEST_CODE) {

		} else if (requestCode == 1) {// 转发
			// Request code 1 is the forward flow: the current item is sent to the first selected
			// contact's account id, and any other selected contacts are not used.
			if (data != null) {
				selectContact = (ArrayList<CloudContact>) data
						.getSerializableExtra("selected_friend");
				if (selectContact != null && selectContact.size() > 0) {
					long fAid = selectContact.get(0).getAccountId();
					IMHandler.packageAndSendImage(this,
							items.get(currentPosition), fAid);
					showToast(R.string.transpond_success);
				}
			}
		} else if (requestCode == GOTO_VIDEOPLAY) {
			// A video player returning RESULT_OK deletes the current item in the same way as the
			// menu's delete.
			if (resultCode == RESULT_OK) {
				remove();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without the transition, this is the normal back behaviour.
		if(needTransitionAnimation){
			if(!transitionAnimationOver){
				return;
			}
			// When the adapter cannot animate out, the activity finishes at once. When it can,
			// this branch does not call finish itself; onTransformComplete finishes on mode 2.
			boolean canTransitionOut=pagerAdapter.startTransitionOut(items.get(currentPosition).getFilePath());
			if(canTransitionOut){
				// After 50 ms the bar is hidden and the container background cleared, so the
				// shrinking image is not drawn over a black frame.
				topBar.postDelayed(new Runnable() {
					@Override
					public void run() {
						topBar.setVisibility(View.INVISIBLE);
						flContainer.setBackgroundColor(0);
					}
				},50);
			}else{
				finish();
			}
		}else{
			super.onBackPressed();
		}
	}


	@Override
	public void finish() {
		super.finish();
		// The fade-out exit animation is applied on every finish, including those triggered by
		// remove and by onTransformComplete.
		overridePendingTransition(0, R.anim.anim_alpha_out);
	}

	/**
	 * 动画由什么状态结束
	 */
	@Override
	public void onTransformComplete(int mode) {
		// Mode 2 closes the activity. Any mode other than 2 sets the animation as finished, which
		// unblocks back; every mode except 2 and 99 also paints the container black.
		if(mode == 2){
			finish();
		}else if(mode==99){
			//动画数据未初始化的模式
			transitionAnimationOver=true;
		}else{
			flContainer.setBackgroundColor(0xff000000);
			transitionAnimationOver=true;
		}
	}

	/**
	 * This handler is bound to the looper of the thread that constructs the activity, so all
	 * messages, including those posted from the download thread and the Glide callback, run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COPY_FILE:
				final File src = (File) msg.obj;
				File path = new File(ALBUM_PATH);
				if (!path.exists()) {
					path.mkdirs();
				}
				// The destination name is read from the fileName field when this message runs, not
				// when the save began.
				File dst = new File(ALBUM_PATH + fileName);
				try {
					FileUtil.copyfile(src, dst, true);
					Intent scannerFileIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(ALBUM_PATH + fileName));
					scannerFileIntent.setData(uri);
					sendBroadcast(scannerFileIntent);
					Toast.makeText(context, "图片保存于" + ALBUM_PATH + fileName,
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// This branch writes the bitmap field as a JPEG at quality 85 under the album path,
			// using the string in msg.obj as the file name, then releases the bitmap.
			case 1:
				final String filePath = (String) msg.obj;
				File mfile = new File(ALBUM_PATH);
				if (!mfile.exists()) {
					mfile.mkdirs();
				}
				File savefile = new File(ALBUM_PATH + filePath);
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(savefile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
					bos.flush();
					bos.close();
					Intent scannerFileIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(ALBUM_PATH + filePath));
					scannerFileIntent.setData(uri);
					sendBroadcast(scannerFileIntent);
					LXUtil.releaseImageBitmap(bitmap);
					Toast.makeText(context,
							"图片保存于" + ALBUM_PATH + filePath, Toast.LENGTH_LONG)
							.show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			case DOWNLOAD_VIDEO:
				hideProgressDialog();
				// The value is the download result, or 1 for a local path. Any value above zero is
				// treated as saved and scanned, while zero or less shows a failure toast.
				Integer value = (Integer) msg.obj;
				if (value > 0) {
					Intent scannerFileIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(new File(toFilePath));
					scannerFileIntent.setData(uri);
					sendBroadcast(scannerFileIntent);
					Toast.makeText(context, "视频保存于" + toFilePath,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Builds a path of the form <aid folder>/video/myrecord/<current millis>.mp4. mkdir creates
	 * only the last folder, so it relies on the parent already existing.
	 */
	private String getToFilePath() {
		String root = FileUtil.getAidFolder() + "/video/myrecord/";
		File file = new File(root);
		if (!file.exists()) {
			file.mkdir();
		}
		String uuidstr = System.currentTimeMillis() + ".mp4";
		return root + uuidstr;
	}

	private void remove() {
		Intent intent = new Intent("com.lianxi.action.ACTION_DELETE_IMG_GALLERY");
		// The event carries the item's from-person aid as "id", and it is posted before the item
		// is removed from the list.
		intent.putExtra("id", items.get(currentPosition).getFromPersonAid());
		eventBus.post(intent);
		items.remove(currentPosition);
		// Removing the last item finishes the gallery.
		if (items.size() == 0) {
			finish();
		} else {
			// In other cases the cursor steps back one page: removing index 2 of 3 leaves 2 items,
			// and the cursor moves to 1. Index 0 stays at 0, which now shows the item that was
			// second.
			if (currentPosition > items.size()) {
				currentPosition = items.size() - 1;
			} else if (currentPosition > 0) {
				--currentPosition;
			}
			pagerAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(currentPosition);
		}
	}


	private void showOverMemoryDialog() {
		// The dialog has only a confirm button, which just dismisses it; the forward is not
		// carried out.
		new LXDialog.Builder(context)
				.isHiddenCancleButton(true)
				.setMessage("内容超过50M，暂时无法发送")
				.setPositiveButton("我知道了",
						new LXDialog.Builder.LXDialogInterface() {
							@Override
							public void onClick(DialogInterface dialog, View btn) {
								dialog.dismiss();
							}
						}).create().show();
	}

}
