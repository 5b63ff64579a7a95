/*
 * Keeps an in-memory map from user id to remark or nickname for the signed-in account, backed by a
 * file per account. getInstance checks the current account on every call: account 0 gets a fresh
 * empty map, and a changed account loads its file or starts empty. Writes go through
 * requestSaveToFile, which queues a copy of the whole map for saving.
 */
package basic.common.util;

import android.text.TextUtils;

import basic.common.setting.SettingSaveMissionQueue;
import basic.common.widget.application.LXApplication;

import java.util.HashMap;

/**
 * 每次取到系列 remark数据集,当做缓存使用
 */
public class ContactRemarkHelper {

	private static final String FILENAME = "ContactRemarkHelper_3";
	//缓存格式版本号
	private static final int version = 3 ;

	private static ContactRemarkHelper instance = new ContactRemarkHelper();


	/**
	 * Shared by all callers of the single instance and swapped only inside getInstance. Callers
	 * should therefore call getInstance each time rather than keep the returned object across an
	 * account change.
	 */
	private static HashMap<Long, String> remarkMap;

	private static long currentAccountId;

	public static synchronized ContactRemarkHelper getInstance() {
		long accountId = LXApplication.getInstance().getAccountId();
		// 未登录
		if (accountId == 0) {
			currentAccountId = 0;
			remarkMap = new HashMap<>();
		}
		// 账号变化，从文件加载该账号的缓存
		else if (currentAccountId != accountId) {
			currentAccountId = accountId;
			String dir = FileUtil.getFileDicByAccountId(LXApplication.getInstance(),accountId);
			HashMap<Long, String> map = (HashMap<Long, String>) FileUtil.getFile(dir+FILENAME);
			if(map != null){
				remarkMap = map;
			}else{
				remarkMap = new HashMap<>();
			}
		}else if(remarkMap==null){
			remarkMap = new HashMap<>();
		}
		return instance;
	}

	//全量更新若干人的remark
	public  void putAllRemarkInCache(long[] friendsId, String[] remark) {
		// Null arrays, or arrays of different lengths, leave the cache untouched. Entries with id
		// 0 are skipped, and the old map contents are replaced as a whole.
		if (friendsId == null || remark == null || friendsId.length != remark.length) {
			return ;
		}
		int size = friendsId.length;
		HashMap<Long, String> map = new HashMap<>();
		for (int i = 0; i < size; i++) {
			if(friendsId[i]!=0){
				map.put(friendsId[i], remark[i]);
			}
		}
		getHashMap().clear();
		getHashMap().putAll(map); //更新全部好友名称，包括没有备注的
		//更新文件内容
		requestSaveToFile();
	}

	/**
	 * 仅当本地缓存中找不到该id对应的remark时，才把昵称写入缓存
	 */
	public void updateRemarkWhenNoCacheHits(long accoundId, String nickName) {
		if(accoundId == currentAccountId){  //自己
			return ;
		}
		if(TextUtils.isEmpty(nickName)){
			return ;
		}
		String existedNickName = getHashMap().get(accoundId);
		//null表示之前没有缓存，空字符串表示之前缓存时昵称确实为空
		if(existedNickName != null){
			return ;
		}
		getHashMap().put(accoundId,  nickName);
		requestSaveToFile();
	}

	//某个好友备注修改时更新缓存，空备注存为空字符串
	public  void putRemarkInCache(final long userId, String remark) {
		// While no one is logged in, currentAccountId is 0, so a call with userId 0 is ignored as
		// well.
		if(userId == currentAccountId){	// 自己 不记录
			return ;
		}
		if(TextUtils.isEmpty(remark)){
			remark="";
		}
		getHashMap().put(userId,  remark);
		//更新文件内容
		requestSaveToFile();
	}


	public  String getRemarkFromCache(long userId) {
		String remark =getHashMap().get(userId);

		return remark;
	}

	private static synchronized HashMap<Long, String> getHashMap(){

		return remarkMap;
	}


	//这里会从map中取全量数据，交给保存队列写入文件
	public static  void requestSaveToFile() {
		// The account id is captured when the save is requested, but the map is copied only when
		// the queued task runs. The file therefore gets the map's contents at run time, saved
		// under the account that asked.
		final long accountId = currentAccountId;
		Runnable saveMission = new Runnable() {
			@Override
			public void run() {
				HashMap<Long, String>  clone = new HashMap<>();
				clone.putAll(getHashMap());
				FileUtil.saveFileByAccountId(LXApplication.getInstance(),FILENAME, accountId, clone);
			}
		} ;

        SettingSaveMissionQueue.getInstance().pushMission(UNIQUE_MISSION, saveMission);

	}

	private static final int UNIQUE_MISSION = 112;
}
