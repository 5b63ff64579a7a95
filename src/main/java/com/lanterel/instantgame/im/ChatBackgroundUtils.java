/*
 * Applies a chat background to an ImageView from a stored path string. It also holds a nested
 * manager that keeps the account's ChatBackgroundInfo and saves it after each change.
 * setBackground uses the default for an empty path, an index into the bundled array for a numeric
 * path, and Glide for anything else. The nested manager is created eagerly with the application
 * context and takes the process-wide ChatBackgroundInfo. saveChatBackground assigns the ids,
 * merges the entry through addChatBackgroundInfo, writes the file and logs every entry.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import basic.common.config.Constants;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;

public class ChatBackgroundUtils {

	// 设置聊天界面背景图片
	public static final String SET_CHAT_BACKGrOUND_IMAGE = "set_chat_background_image";

	/**
	 * Set only when a numeric index is applied. Other paths leave the previous value.
	 */
	public static int currBgIndex = -1;

	// 聊天界面内部资源的背景
	 public static final int[] native_chat_background = {R.mipmap.wel_page};

	// 聊天界面内部的缩放背景
	public static final int[] native_chat_background_item = {R.mipmap.wel_page};

	/**
	 * 设置聊天界面背景。
	 */
	public static void setBackground(Activity activity,ImageView fragmentRoot, String backgroundPath, int defaultBackground) {

		if (TextUtils.isEmpty(backgroundPath)) {
			fragmentRoot.setImageResource(defaultBackground);
			return;
		}
		if (StrUtil.isNumber(backgroundPath)) {
			int type = Integer.parseInt(backgroundPath);
			// For example, "0" decodes the bitmap, shows the view and sets currBgIndex to 0. An
			// out-of-range number such as "3" falls back to the default resource.
			if(type>=0&&type<native_chat_background.length){
				fragmentRoot.setImageBitmap(ImageUtil.readBitMap(activity, native_chat_background[type], null));
				fragmentRoot.setVisibility(View.VISIBLE);
				currBgIndex = type;
			}else{
				fragmentRoot.setImageResource(defaultBackground);
			}
		} else {
			// Non-numeric paths are formatted against Constants.DOMAIN, and defaultBackground is
			// passed along to the image loader.
			String path = StrUtil.formatPic(backgroundPath, Constants.DOMAIN);
			GlideImgManager.getInstance().showImg(activity, fragmentRoot, path, -1, defaultBackground);
		}
	}



	/**
	 * Nested class distinct from the package's top-level ChatBackgroundManager. Refer to it as
	 * ChatBackgroundUtils.ChatBackgroundManager.
	 */
	public static class ChatBackgroundManager {

		/**
		 * Created when the class initialises, so LXApplication must already be available.
		 */
		private static ChatBackgroundManager instance = new ChatBackgroundManager(LXApplication.getInstance().getApplicationContext());
		private ChatBackgroundInfo chatBackgroundInfo = null;
		Context context ;
		private boolean isSetMeetingRoomBacnkground = false;
		private boolean isDefaultPicture ;
		private UploadChatBackgroundListener uploadChatBackgroundListener;

		private ChatBackgroundManager(Context context) {
			this.context = context;
			initChatBackgroundInfo();
		}

		public static ChatBackgroundManager getInstance() {
			return instance;
		}

		/**
		 * 根据帐号找指定的文件
		 */
		private void initChatBackgroundInfo() {
			// ChatBackgroundInfo keeps a single instance per process, so this field shares that
			// object.
			chatBackgroundInfo = ChatBackgroundInfo.getInstance(context, getAccountId());
		}

		public void setChatBackgroundInfo(ChatBackgroundInfo chatBackgroundInfo) {
			this.chatBackgroundInfo = chatBackgroundInfo;
			// Replaces the held info and saves it at once under the current account.
			ChatBackgroundInfo.saveToFile(context, getAccountId(), chatBackgroundInfo);
		}

		public ChatBackgroundInfo getChatBackgroundInfo() {

			// A null field is met only after setChatBackgroundInfo(null). In that case the shared
			// instance is returned without being stored back.
			if (null == chatBackgroundInfo) {
				return ChatBackgroundInfo.getInstance(context, getAccountId());
			}else{
				return chatBackgroundInfo;
			}
		}
		public void setMeetingRoomBacnkground(boolean isKtvRoom){
			this.isSetMeetingRoomBacnkground = isKtvRoom;
		}


		/**
		 * 用于聊天面板，设置聊天背景
		 * @param chatBackground
		 */
		public void updateChatBackground(ChatBackgroud chatBackground){
			if(chatBackground == null)
				return;
			chatBackgroundInfo.addChatBackgroundInfo(chatBackground);

			ChatBackgroundInfo.saveToFile(context, getAccountId(), chatBackgroundInfo);
		}

		/**
		 * Read at every call, so each save targets the account that is current at that moment.
		 */
		private long getAccountId(){

			return LXApplication.getInstance().getAccountId();
		}

		public boolean isDefaultPicture() {
			return isDefaultPicture;
		}

		public void setIsDefaultPicture(boolean isDefaultPicture) {
			this.isDefaultPicture = isDefaultPicture;
		}

		public void setUploadChatBackgroundListener(UploadChatBackgroundListener uploadChatBackgroundListener) {
			this.uploadChatBackgroundListener = uploadChatBackgroundListener;
		}

		/**
		 * The setter order means the group wins when both ids are positive. (5, 9) stores s=0,
		 * g=9, while (5, 0) stores s=5, g=0.
		 */
		public void saveChatBackground(ChatBackgroud chatBackground,long S_accountId,long G_accountId){
				chatBackground.setS_accountId(S_accountId);
				chatBackground.setG_accountId(G_accountId);
				updateChatBackground(chatBackground);
				chatBackgroundInfo.showAllChatBackgroundInfo();
		}

		public void uploadChatBackgroundInfoToService(
				ChatBackgroud chatBackground , long S_accountId,long G_accountId, String bgFilePath){
		}

		public interface UploadChatBackgroundListener {
			public void onComplete(String picturePath);

			public void onError();

			public void onDataError(int errorCode);
		}

	
	}



}
