/*
 * Static launch, broadcast and calculation helpers with no instance state. Most launchers build an
 * Intent with one shared custom view action, set a routing URI as its data, attach extras and
 * start the screen, sometimes for a result or with enter and exit animations. The broadcast
 * helpers stamp the sender's package name into each Intent and limit delivery to this app, and
 * isCorrectBroadCast checks that stamp on the receiving side. The rest is pure computation: zodiac
 * lookups, phone and password checks, city-suffix trimming, a GZIP string round trip, search
 * highlighting and excerpts, and a great-circle distance that also drives a map zoom level. The
 * only shared state is the static arrays and radius, plus the picker limit that selectPic writes
 * through Config before it launches.
 */
package basic.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.config.UriConfig;
import basic.common.filter.AbsFilter;
import basic.common.log.LoggerUtil;
import basic.common.model.AbsModel;
import basic.common.model.BaseContact;
import basic.common.model.MediaResource;
import basic.common.widget.activity.BaseVideoActivity;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LXUtil {
	/**
	 * Radius in kilometres; GetDistance multiplies its kilometre result by 1000, so callers
	 * receive metres.
	 */
	private static double EARTH_RADIUS = 6378.137;
	/**
	 * Sign names starting from Capricorn; getHoroscopeIndexForMonth returns a 1-based position in
	 * this order.
	 */
	public static String[] horoscope_net = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
	/**
	 * Same names starting from Aries; getHoroscope(int) indexes it 0-based, while
	 * getHoroscopeIndexForNet returns a 1-based position in it.
	 */
	public static String[] horoscope_real = new String[] { "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	/**
	 * Degrees to radians, e.g. 180 becomes PI; GetDistance needs radians for its trigonometric
	 * calls.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	
	public static void seeVideo(Context context, String src){
		seeVideo(context, src, 0);
	}
	public static void seeVideo(Context context, String src, int theme){
		seeVideo(context, src, theme, 0);
	}
	/**
	 * A theme or layout of 0 means "not given", so that extra is left off the Intent entirely. The
	 * explicit target class means no routing URI is needed.
	 */
	public static void seeVideo(Context context, String src, int theme, int layout){
		Intent intent = new Intent();
		if(theme != 0){
			intent.putExtra("Key_theme", theme);
		}
		if(layout != 0){
			intent.putExtra("Key_layout", layout);
		}
		intent.putExtra("Key_video_src", src);
		intent.setClass(context, BaseVideoActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 简化
	 * 
	 * @param city
	 * @return
	 */
	public static String getSimpleCity(String city) {
		if (StrUtil.isEmpty(city)) {
			return city;
		}

		// A suffix counts only when its first occurrence is the last character, and the checks run
		// in the fixed order 省, 市, 县, 区, 盟. replaceAll then removes every occurrence of that
		// character, e.g. "广东省" becomes "广东". A name ending in none of the five comes back
		// unchanged.
		if (city.indexOf("省") == city.length()-1) {
			return city.replaceAll("省", "");
		} else if (city.indexOf("市") == city.length()-1) {
			return city.replaceAll("市", "");
		} else if (city.indexOf("县") == city.length()-1) {
			return city.replaceAll("县", "");
		} else if (city.indexOf("区") == city.length()-1) {
			return city.replaceAll("区", "");
		} else if (city.indexOf("盟") == city.length()-1) {
			return city.replaceAll("盟", "");
		}

		return city;
		
	}

	public static boolean checkPhoneNumberAvailable(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return false;

		// Optional "+86" or "86" prefix, then "1" and ten more digits. Both anchors make find()
		// behave as a whole-string match, so "+8613800000000" passes while "1380000000" (ten
		// digits) fails.
		Pattern p1 = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}$");
		Matcher m1 = p1.matcher(phoneNumber);
		return (m1 != null) && m1.find();
	}

	public static void seeImage(final Context context,
			final ArrayList<String> imageFilePaths, int clickIndex) {
		seeImage(context, imageFilePaths, null, clickIndex);
	}

	public static void seeImage(final Context context,
			final ArrayList<String> imageFilePaths, final ArrayList<String> thumbFilePaths, int clickIndex) {

		// A null or empty list opens nothing. Each path becomes one MediaResource, and the list
		// travels as the "mediaList" extra.
		if (imageFilePaths == null || imageFilePaths.isEmpty()) {
			return;
		}

		// 将path合成一个arraylist
		ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
		MediaResource media = null;
		for (int i = 0; i < imageFilePaths.size(); i++) {
			media = new MediaResource();
			media.setFilePath(imageFilePaths.get(i));
			mediaList.add(media);
		}

		// 直接进入看图界面，不需要入参
		Intent intent = new Intent("com.lanterel.instantgame.action.view");
		intent.setData(Uri.parse("instantgame://group/image_browser_touch_gallery"));

		intent.putExtra("type", 2);
		intent.putExtra("mediaList", mediaList);
		intent.putExtra("clickIndex", clickIndex);

		// The context is cast to Activity, so passing an application or service context throws
		// ClassCastException.
		IntentUtil.startActivityWithAnim(((Activity) context), intent, 0, 0);

	}

	public static void seeImageSmoothTransition(final Context context,
			final ArrayList<String> imageFilePaths, int clickIndex, final View view) {
		// Convenience overloads fill in defaults (changHeight 0, thumbs null, imageSize null) and
		// all end in the seven-argument version.
		seeImageSmoothTransition(context, imageFilePaths, clickIndex, view, 0);
	}
	
	public static void seeImageSmoothTransition(final Context context,
			final ArrayList<String> imageFilePaths, int clickIndex, final View view, int changHeight) {
		seeImageSmoothTransition(context, imageFilePaths, null, clickIndex, view, changHeight);
		
	}
	
	public static void seeImageSmoothTransition(final Context context,
			final ArrayList<String> imageFilePaths, final ArrayList<String> thumbs, int clickIndex, final View view, int changHeight) {
		seeImageSmoothTransition(context, imageFilePaths, thumbs, null, clickIndex, view, changHeight);
		
	}
	
	public static void seeImageSmoothTransition(final Context context,
			final ArrayList<String> imageFilePaths, final ArrayList<String> thumbs, final ArrayList<String> imageSize, int clickIndex, final View view) {
		seeImageSmoothTransition(context, imageFilePaths, thumbs, imageSize, clickIndex, view, 0);
		
	}
	public static void seeImageSmoothTransition(final Context context,
			final ArrayList<String> imageFilePaths, final ArrayList<String> thumbs, final ArrayList<String> imageSize, int clickIndex, final View view, int changHeight) {

		if (imageFilePaths == null || imageFilePaths.isEmpty()) {
			return;
		}

		// 将path合成一个arraylist
		ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
		MediaResource media = null;
		for (int i = 0; i < imageFilePaths.size(); i++) {
			media = new MediaResource();
			media.setFilePath(imageFilePaths.get(i));
			// thumbs and imageSize are matched to imageFilePaths by index; if either is shorter,
			// the later items simply get no thumbnail or size.
			if(thumbs != null && i < thumbs.size()){
				media.setFileImagePath(thumbs.get(i));
			}
			
			if(imageSize != null && i < imageSize.size()){
				media.setImageSize(imageSize.get(i));
			}
			mediaList.add(media);
		}

		// 直接进入看图界面，不需要入参
		Intent intent = new Intent("com.lanterel.instantgame.action.view");
		intent.setData(Uri.parse("lianxi_ismpbc://group/image_browser_touch_gallery"));

		intent.putExtra("type", 2);
		intent.putExtra("mediaList", mediaList);
		intent.putExtra("clickIndex", clickIndex);

		// 是否需要加入过渡入场动画
		if (view != null) {
			intent.putExtra("INTENT_NEED_TRANSITION_ANIMATION", true);

			int[] location = new int[2];
			view.getLocationOnScreen(location);
			intent.putExtra("INTENT_PIC_START_X", location[0]);
			intent.putExtra("INTENT_PIC_START_Y", location[1] - AndroidSysUtil.getStatusBarHeight(context));
			intent.putExtra("INTENT_PIC_WIDTH", view.getWidth());
			intent.putExtra("INTENT_PIC_HEIGHT", view.getHeight());
			intent.putExtra("INTENT_CHANGE_HEIGHT", changHeight);
		}

		IntentUtil.startActivityWithAnim(((Activity) context), intent, 0, 0);
	}
	
	public static void selectPic(Activity activity, int requestCode){
		// The default cap is nine pictures.
		selectPic(activity, requestCode, 9);
	}
	
	public static void selectPic(Activity activity, int requestCode, int maxSelectCount){
		// 选图页按 Config.getLimit() 限制张数
		Config.setLimit(maxSelectCount);
		Intent intent = new Intent("com.lanterel.instantgame.action.view");
		intent.putExtra("isShowGif", true);
		intent.setData(Uri.parse("lianxi_ismpbc://calendar/image_select"));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void releaseImageBitmap(Bitmap bitmap) {
		if (bitmap == null ) {
			return;
		}
		// The isRecycled check keeps a second release of the same bitmap from calling recycle
		// again; a null bitmap is ignored.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static void seeGroupMember(Context context, long roomId, long accountId) {
		if (context == null) {
			Log.e("lx", "seeContact context is null !!!");
			return;
		}
		// Failures while starting the screen, such as no activity matching the URI, are swallowed
		// silently.
		try {
			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			intent.setData(Uri
					.parse("lianxi_ismpbc://group_member_detail/detail"));
			intent.putExtra("accountId", accountId);
			intent.putExtra("roomId", roomId);
			context.startActivity(intent);
		} catch (Exception ex) {}
	}
	
	public static void seeContact(Context context, long accountId, String source) {
		// A room id of 0 is passed when no room applies.
		seeContact(context, 0, accountId, source);
	}
	
	public static void seeContact(Context context, long roomId, long accountId, String source) {
		if (context == null) {
			Log.e("lx", "seeContact context is null !!!");
			return;
		}
		
		String packageName = AndroidSysUtil.getPakageName(context);
		// Only the last dot-separated segment of the package name is kept, e.g. "com.example.demo"
		// becomes "demo", which builds the key "demo_contacts" for the detail route. This runs
		// outside the try, so an exception here reaches the caller.
		String[] split = packageName.split("\\.");
		packageName = split[split.length - 1];
		try {
			String uri = UriConfig.getAction(packageName + "_contacts", "detail");
			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			intent.setData(Uri
					.parse(uri));
			intent.putExtra("roomId", roomId);
			intent.putExtra("showAccountId", accountId);
			intent.putExtra("source", source);
			context.startActivity(intent);
		} catch (Exception ex) {}
	}

	public static void seeContact(Context context, BaseContact contact, String source) {
		// contact is dereferenced before seeContact checks the context, so a null contact throws
		// NullPointerException.
		seeContact(context, contact.getAccountId(), source);
	}

	public static String parseLixiId(long lixiId) {
		// The display id is offset by one million, e.g. 234 gives "1000234".
		return String.valueOf(1000000 + lixiId);
	}

	public static String getHoroscope(String time) {
		// infos packs one two-character sign name per slot; slots 0 and 12 both hold Capricorn, so
		// December dates past the cutoff wrap correctly.
		String infos = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯_";
		// Per month, the first day that already belongs to the next sign; days before it fall back
		// one slot.
		int[] last_day_of_month = new int[] { 20, 19, 21, 20, 21, 22, 23, 23,
				23, 24, 23, 22 };
		int month;
		int day;
		try {
			// The input is expected as year-month-day separated by '-'. A short or non-numeric
			// string, or a month outside 1–12, throws inside the try and yields "".
			String[] kk = time.split("-");
			int year = Integer.valueOf(kk[0]);
			month = Integer.valueOf(kk[1]);
			day = Integer.valueOf(kk[2]);
			Log.v("TAG", "date=" + year + month + day);
			// Example: "1990-03-15" gives month 3, cutoff 21, and 15 < 21, so index 4 and the
			// result is "双鱼座  ". "1990-12-25" reaches cutoff 22, giving index 24 and the second
			// Capricorn slot. The result carries two trailing spaces.
			int index = 2 * month - (day < last_day_of_month[month - 1] ? 2 : 0);
			return infos.substring(index, index + 2) + "座  ";
		} catch (Exception ex) {
			return "";
		}

	}

	public static String getHoroscope(int index) {
		// Any index outside 0–11 gives an empty string instead of throwing.
		if (index < 0 || index >= horoscope_real.length) {
			return "";
		}
		return horoscope_real[index];
	}

	public static int getHoroscopeIndexForMonth(String horoscope) {
		// Exact match only, e.g. "水瓶座" returns 2. An empty or unknown name also returns 1, which
		// cannot be told apart from Capricorn.
		if (StrUtil.isNotEmpty(horoscope)){
			for (int i = 0; i < horoscope_net.length; i++) {
				if (horoscope.equals(horoscope_net[i])) {
					return i + 1;
				}
			}
		}

		return 1;
	}
	
	public static int getHoroscopeIndexForNet(String horoscope) {
		// Same lookup against horoscope_real, e.g. "金牛座" returns 2; an unknown name returns 1, the
		// same as Aries.
		if (StrUtil.isNotEmpty(horoscope)){
			for (int i = 0; i < horoscope_real.length; i++) {
				if (horoscope.equals(horoscope_real[i])) {
					return i + 1;
				}
			}
		}
		
		return 1;
	}

	public static void sendLXBroadCast(Context context, Intent intent) {
		if (context == null || intent == null) {
			LoggerUtil.e("", "sendLXBroadCast args invalid !!!");
			return;
		}
		try {
			// The package stamp is what isCorrectBroadCast compares on receipt. Any exception
			// while stamping or sending is printed, not thrown.
			intent.putExtra("packageName", AndroidSysUtil.getPakageName(context));
			restrictToOwnPackage(context, intent);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	public static void sendLXBroadCasts(Context context, Intent... intents) {
		if (context == null || intents == null || intents.length <= 0) {
			LoggerUtil.e("", "sendLXBroadCast args invalid !!!");
			return;
		}
		try {
			// Null entries are skipped. An exception on one intent stops the loop, so the intents
			// after it are not sent.
			for (int i = 0; i < intents.length; i++) {
				if(intents[i] != null){
					intents[i].putExtra("packageName", AndroidSysUtil.getPakageName(context));
					restrictToOwnPackage(context, intents[i]);
					context.sendBroadcast(intents[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private static void restrictToOwnPackage(Context context, Intent intent) {
		// Only an Intent with neither a component nor a package gets limited to this app, so an
		// explicit target set by the caller is kept.
		if (intent.getComponent() == null && intent.getPackage() == null) {
			intent.setPackage(context.getPackageName());
		}
	}

	public static boolean canReadPhoneContactList(Context context) {

		return ContactAuthChecker.canReadPhoneContactList();
	}

	/**
	 * 根据内容是否可滚动设置标示栏显现或隐藏
	 */
	public static void setHeaderState(boolean isImageCollect,
									  boolean canScroll, ImageView imageView) {
		// The indicator shows only when the content cannot scroll; GONE also removes it from the
		// layout.
		if (!canScroll) {
			// 如果容不是可滚的让标示栏显示
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 数据压缩方法
	 * @return String 压缩后的数据
	 */
	public static String compress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// String.getBytes() uses the platform default charset. The gzip bytes are then mapped
		// one-to-one to characters through ISO-8859-1, so binary data survives as a String. Only
		// uncompress can read the result back, and null or empty input comes back unchanged.
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		gzip.close();
		return out.toString("ISO-8859-1");
	}

	/**
	 * 解压缩的方法
	 * @param str
	 * @return String 解压缩后的String
	 */
	public static String uncompress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 restores exactly the bytes compress produced; the final toString decodes them
		// with the default charset, mirroring compress.
		ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		// Reads 256-byte chunks until read returns -1 at the end of the stream.
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString();
	}

	/**
	 * 验证密码
	 */
	public static boolean VerifyPassword(String str) {
		boolean f = false;
		// 6 to 18 ASCII letters or digits, e.g. "abc123" passes while "abc12" (too short) and "abc
		// 12" (space) fail. The possessive "+" does not change which strings match, and a null str
		// throws from matcher().
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]{6,18}+$");
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			f = true;
		} else {
			f = false;
		}
		return f;
	}

	public static <T extends BaseContact> void startCommonMemberList(Context ctx,
																	 String title, ArrayList<T> list, long contactMinId) {
		if (ctx == null) {
			Log.e("lx", "startCommonMemberList context is null !!!");
			return;
		}
		try {
			Uri uri = Uri.parse("lianxi_ismpbc://common_member/detail");

			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			// The list and contactMinId are forwarded unchanged to the member screen.
			intent.putExtra("ARG_TITLE_PREFIX", title);
			intent.putExtra("ARG_CONTACT_DATA", list);
			intent.putExtra("ARG_PASS_THROUGH", contactMinId);
			intent.setData(uri);
			ctx.startActivity(intent);
		} catch (Exception ex) {
		}
	}

	public static void startGroupMemberList(Activity ctx, long groupId) {
		// Defaults: no filter, the title "群成员", no selection result, request code 0, and no custom
		// animations.
		startGroupMemberList(ctx, groupId, null, "群成员", false, 0);
	}

	public static void startGroupMemberList(Activity ctx, long groupId,
											AbsFilter filter, String atListExtraInfo, boolean isReturnOnSelected,
											int requestCode) {
		startGroupMemberList(ctx, groupId, filter, atListExtraInfo, isReturnOnSelected, requestCode, 0, 0);
	}

	public static void startGroupMemberList(Activity ctx, long groupId,
											AbsFilter filter, String atListExtraInfo, boolean isReturnOnSelected,
											int requestCode, int openAnim, int closeAnim) {

		if (ctx == null) {
			Log.e("lx", "startCommonMemberList context is null !!!");
			return;
		}
		try {
			Uri uri = Uri.parse("lianxi_ismpbc://group_member_list/detail");

			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			// closeAnim is also sent as ARG_OVER_ANIM so the opened screen receives the exit
			// animation.
			intent.putExtra("ARG_GROUP_ID", groupId);
			intent.putExtra("ARG_TITLE", atListExtraInfo);
			intent.putExtra("ARG_IS_RETURN_ON_CLICK", isReturnOnSelected);
			intent.putExtra("ARG_FILTER", filter);
			intent.putExtra("ARG_OVER_ANIM", closeAnim);
			intent.setData(uri);

			// A requestCode of 0 means no result is expected. The custom animations are used only
			// when both are non-zero, which gives four launch paths.
			if(requestCode != 0){
				if(openAnim != 0 && closeAnim != 0){
					IntentUtil.startActivityForResultWithAnim((Activity) ctx, intent, requestCode, openAnim, closeAnim);
				}else {
					IntentUtil.startActivityForResultWithAnim((Activity) ctx, intent, requestCode);
				}
			}else {
				if(openAnim != 0 && closeAnim != 0){
					IntentUtil.startActivityWithAnim((Activity) ctx, intent, openAnim, closeAnim);
				}else {
					IntentUtil.startActivityWithAnim((Activity) ctx, intent);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void startGroupMemberListForLianyi(Activity ctx, long groupId, long excludeGroupId,
											AbsFilter filter, String atListExtraInfo,
											boolean isReturnOnSelected, ArrayList<?> data,
											int requestCode, int openAnim, int closeAnim) {

		if (ctx == null) {
			Log.e("lx", "startCommonMemberList context is null !!!");
			return;
		}
		try {
			Uri uri = Uri.parse("lianxi_ismpbc://group_member_list/detail");

			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			intent.putExtra("ARG_GROUP_ID", groupId);
			// Unlike startGroupMemberList, this variant also carries excludeGroupId and a data
			// list, and turns off the invite-friend entry.
			intent.putExtra("ARG_LIANYI_GROUP_ID", excludeGroupId);
			intent.putExtra("ARG_TITLE", atListExtraInfo);
			intent.putExtra("ARG_DATA", data);
			intent.putExtra("ARG_SHOW_INVITE_FRIEND", false);

			intent.putExtra("ARG_IS_RETURN_ON_CLICK", isReturnOnSelected);
			intent.putExtra("ARG_FILTER", filter);
			intent.putExtra("ARG_OVER_ANIM", closeAnim);
			intent.setData(uri);

			if(requestCode != 0){
				if(openAnim != 0 && closeAnim != 0){
					IntentUtil.startActivityForResultWithAnim((Activity) ctx, intent, requestCode, openAnim, closeAnim);
				}else {
					IntentUtil.startActivityForResultWithAnim((Activity) ctx, intent, requestCode);
				}
			}else {
				if(openAnim != 0 && closeAnim != 0){
					IntentUtil.startActivityWithAnim((Activity) ctx, intent, openAnim, closeAnim);
				}else {
					IntentUtil.startActivityWithAnim((Activity) ctx, intent);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	public static void startAtGroupMemberList(Activity ctx, long groupId,
			AbsFilter filter, String atListExtraInfo, boolean isReturnOnSelected,
			int requestCode, int openAnim, int closeAnim) {

		if (ctx == null) {
			Log.e("lx", "startCommonMemberList context is null !!!");
			return;
		}
		try {
			// Same extras and launch choice as startGroupMemberList, but routed to the at-person
			// member list.
			Uri uri = Uri.parse("lianxi_ismpbc://group_member_list_at_person/detail");

			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			intent.putExtra("ARG_GROUP_ID", groupId);
			intent.putExtra("ARG_TITLE", atListExtraInfo);
			intent.putExtra("ARG_IS_RETURN_ON_CLICK", isReturnOnSelected);
			intent.putExtra("ARG_FILTER", filter);
			intent.putExtra("ARG_OVER_ANIM", closeAnim);
			intent.setData(uri);

			if(requestCode != 0){
				if(openAnim != 0 && closeAnim != 0){
					IntentUtil.startActivityForResultWithAnim((Activity) ctx, intent, requestCode, openAnim, closeAnim);
				}else {
					IntentUtil.startActivityForResultWithAnim((Activity) ctx, intent, requestCode);
				}
			}else {
				if(openAnim != 0 && closeAnim != 0){
					IntentUtil.startActivityWithAnim((Activity) ctx, intent, openAnim, closeAnim);
				}else {
					IntentUtil.startActivityWithAnim((Activity) ctx, intent);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void startSelectCard(Activity activity, AbsModel model){
		if (activity == null) {
			Log.e("lx", "startCommonMemberList context is null !!!");
			return;
		}
		try {
			Uri uri = Uri.parse("lianxi_ismpbc://group_select_card/detail");

			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			// A null model opens the screen with no extras. Otherwise the model goes along both
			// whole and as its id, name and logo.
			if(model != null){
				intent.putExtra("KEY_EXTRA_1", model.getId());
				intent.putExtra("KEY_EXTRA_2", model.getName());
				intent.putExtra("KEY_EXTRA_3", model.getLogo());
				intent.putExtra("KEY_EXTRA_4", model);
				
			}
			intent.setData(uri);
			activity.startActivity(intent);
		} catch (Exception ex) {}
	}
	
	public static void report(Context activity) {
		// Unlike most launchers, report and sendVote check neither the context nor exceptions, so
		// a null context throws NullPointerException.
		Intent intent = new Intent("com.lanterel.instantgame.action.view");
		intent.setData(Uri.parse("lianxi_ismpbc://group_report/detail"));
		activity.startActivity(intent);
	}
	public static void sendVote(Context activity,long roomid) {
		Intent intent = new Intent("com.lanterel.instantgame.action.view");
		Uri uri = Uri.parse("lianxi_ismpbc://group/vote");
		intent.putExtra("roomId", roomid);
		intent.setData(uri);
		activity.startActivity(intent);
	}

	public static void gotoProvokeAct(Context activity, long groupId) {
		if (activity == null) {
			LoggerUtil.e("lx", "context is null !!!");
			return;
		}
		try {
			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			intent.setData(Uri.parse("lianxi_ismpbc://bottom/provoke"));
			intent.putExtra("ARG_GROUP_ID", groupId);
			activity.startActivity(intent);
		} catch (Exception ex) {
			// Failures are logged rather than rethrown.
			LoggerUtil.e("lx", "getIntentTochat(). occur exception: " + ex.getMessage());
		}
	}
	
	public static void drawBySearchKey(Context context, String content, TextView textview, String searchKey){
		if(context == null || textview == null){
			return;
		}
		try {
			
			// An empty search key shows the content as is.
			if(StrUtil.isEmpty(searchKey)){
				textview.setText(content);
				return;
			}
			
			
			// Only the content is uppercased (with the default locale); searchKey is compared as
			// given, so the caller must pass it uppercased for a case-insensitive match. The
			// length check guards against uppercasing changing the text length, e.g. "ß" becoming
			// "SS", which would push the span past the original string.
			if(content.toUpperCase(Locale.getDefault()).contains(searchKey) &&
					(content.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length()) <= content.length()){
				SpannableString sp = new SpannableString(content);
	    		// Only the first match is colored; any exception, such as a null content, falls
	    		// through to plain text.
	    		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#007aff")), 
	    				content.toUpperCase(Locale.getDefault()).indexOf(searchKey), content.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		textview.setText(sp);
	    		return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		textview.setText(content);
	}
	
	public static String getSearchWords(String content, String searchKey){
		String words = "";
		int contentLen = content.length();
		// Text under 60 characters is returned whole; longer text gets a window of about 60
		// characters around the first match.
		if(contentLen < 60){
			words = content;
		}else {
			int loc = content.indexOf(searchKey);
			// A match in the first 30 characters, or no match at all (loc -1), gives the first 60
			// characters. Example: length 100 and loc 50 give substring(20, 80) plus "..."; loc 80
			// gives substring(50, 100) plus "...".
			if(loc < 30){
				words = content.substring(0, 60) + "...";
			}else {
				if(contentLen > (loc + 30)){
					words = content.substring(loc - 30, loc + 30) + "...";
				}else {
					words = content.substring(loc - 30, contentLen) + "...";
				}
			}
		}
		return words;
	}
	
	public static void sendCheckupdateBroadCast(Context context, boolean isBackUpdate){
		if(context == null){
			return;
		}
		try {
			// Sent through sendLXBroadCast, so it carries the package stamp and stays inside this
			// app.
			Intent intent = new Intent("com.lianxi.action.check.update.lxhelp");
			intent.putExtra("isBackUpdate", isBackUpdate);
			LXUtil.sendLXBroadCast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			// Only a check the user started (isBackUpdate false) shows a failure message; the
			// one-argument overload counts as a background check.
			if(!isBackUpdate){
				LoggerUtil.show(context, "检查更新失败");
			}
		}
	}
	
	public static void sendCheckupdateBroadCast(Context context){
		sendCheckupdateBroadCast(context, true);
	}
	
	public static boolean isCorrectBroadCast(Context context, Intent intent){
		if(context == null || intent == null){
			LoggerUtil.e("", "sendLXBroadCast args invalid !!!");
			return false;
		}
		try {
			String packageName = intent.getStringExtra("packageName");
			// True only when the stamped package matches this app's package; a missing extra
			// compares as null and returns false.
			if(AndroidSysUtil.getPakageName(context).equals(packageName)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isCurrentAppInFront(){
		try {
			// Compares the foreground package with this app's own package; any exception counts as
			// not in front.
			String currentApplicationPackageName = AndroidSysUtil.getCurrentApplicationPackageName(LXApplication.getInstance());
			if(currentApplicationPackageName.equals(AndroidSysUtil.getPakageName(LXApplication.getInstance()))){
				return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 计算两个gps位置距离
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) 
	{ 
		
		// A coordinate of exactly 0 is treated as unknown, so the distance is 0.
		if(lat1 == 0 || lng1 == 0 || lat2 == 0 || lng2 == 0){
			return 0;
		}
		
		double a, b, d, sa2, sb2; 
		try {
			lat1 = rad(lat1); 
			lat2 = rad(lat2); 
			a = lat1 - lat2; 
			b = rad(lng1) - rad(lng2); 
			sa2 = Math.sin(a / 2.0); 
			sb2 = Math.sin(b / 2.0); 
			// The haversine form gives the arc length in kilometres from the two half-angle sines.
			d = 2 * EARTH_RADIUS 
					* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) 
							* Math.cos(lat2) * sb2 * sb2)); 
			// Kilometres are rounded to four decimals before conversion, giving 0.1 m steps, e.g.
			// 1.23456 km becomes 1.2346 and then 1234.6 m.
			return 1000 * (Math.round(d * 10000) / 10000.0); 
		} catch (Exception e) {
			return  0; 
		}
	} 
	
	/**
	 * 适应地图缩放等级
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static int getZoom(double lat1, double lng1, double lat2, double lng2) 
	{ 
		double d = GetDistance(lat1, lng1, lat2, lng2);
		int zoom = 2; 
		Log.v("TAG", "d == "  + d);
		
		// The distance in metres is quartered before the thresholds are applied. Example: 8000 m
		// becomes 2000, which is not above 2000 but is above 1000, so zoom 13.
		d = d /4;
		Log.v("TAG", "zoom == "  + d);
        if (d > 5000000) { 
                        zoom = 2; 
        } else if (d > 2000000) { 
                        zoom = 3; 
        } else if (d > 1000000) { 
                        zoom = 4; 
        } else if (d > 500000) { 
                        zoom = 5; 
        } else if (d > 200000) { 
                        zoom = 6; 
        } else if (d > 100000) { 
                        zoom = 7; 
        } else if (d > 50000) { 
                        zoom = 8; 
        } else if (d > 20000) { 
                        zoom = 9; 
        } else if (d > 10000) { 
			    		zoom = 10; 
	       }else if (d > 5000) { 
		    		zoom = 11; 
		   }else if (d > 2000) { 
		    		zoom = 12; 
        } else if (d > 1000) { 
		    		zoom = 13; 
		   }else if (d > 500) { 
		    		zoom = 14; 
		   }else if (d > 200) { 
		    		zoom = 15; 
	   	   }else if (d > 100) { 
		    		zoom = 16; 
		   }else if (d > 50) { 
		    		zoom = 17; 
	   	   }else if (d > 20) { 
		    		zoom = 18; 
        } else { 
		    		zoom = 19; 
        } 
		// Zoom is capped at 15, so every quarter-distance of 200 m or less (800 m actual),
		// including the 0 returned for unknown points, ends at 15.
		if(zoom > 15){
			zoom = 15;
		}
        return zoom; 
	} 
	
	public static void gotoMyQRCode(Context context){
		if(context == null){
			return;
		}
		try {
			Intent intent = new Intent("com.lanterel.instantgame.action.view");
			intent.setData(Uri.parse("lianxi_ismpbc://myqrcode/detail"));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	public static boolean isServiceAccount(long uid){
		// Exact match against one fixed account id; no other id qualifies.
		return uid == 9527;
	}
	
	public static boolean isTaskServiceAccount(long uid){
		return uid == 9529;
	}
}
