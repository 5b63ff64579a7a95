/*
 * Keeps per-account countdown missions keyed by string, ticks them every 250 ms on one shared
 * Timer thread, and persists them to a per-account file. getInstance, the only way to reach the
 * instance, loads the current account's saved missions. startMission adds or replaces a mission
 * and queues a save. Each tick recomputes time left from the stored start time, calls the attached
 * listener and drops missions that reach zero. Listeners can be detached and reattached while the
 * countdown continues. Mission changes happen under the missionList lock.
 */
package basic.common.controller;

import android.content.Context;

import basic.common.setting.SettingSaveMissionQueue;
import basic.common.util.FileUtil;
import basic.common.widget.application.LXApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: TimerManager
 * @Description: 账号相关的计时任务管理器。
 */
public class TimerManager {
	public static final long PERIOD = 250;

    private static final int version = 4;
	private static final String FILENAME = "timerManager_4";
	
	/**
	 * Created eagerly, so the timer starts when the class loads, before any account is known.
	 */
	private static TimerManager instance = new TimerManager();

	private static final ArrayList<TimerMission> missionList = new ArrayList<TimerMission>();
	
	private static Timer timer;
	
	private static long currentAccountId = 0;

	/**
	 * Maps each key to its serialized mission, mirroring missionList; this map is what gets
	 * written to the account's file.
	 */
	private static HashMap<String,String> timerManagerMap=null;
	
	private TimerManager(){
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				timePass();
			}
		};
		// First tick at once, then every PERIOD ms. Ticks run on the Timer's own thread, so
		// listeners are called off the UI thread.
		timer.schedule(task, 0,PERIOD);
	}
	
	public static TimerManager getInstance(Context context){
		long accountId = LXApplication.getInstance().getAccountId();
		// Account 0 gets a fresh map that is not loaded from any file.
		if(accountId == 0){
			timerManagerMap = new HashMap<>();
		}else{
			// The file is read only on an account switch, and its missions are appended to those
			// already in missionList. Restored missions keep their saved start time and have no
			// callback until connectContext. Example: saved start 10,000 and limit 60,000,
			// restored at 40,000, leave 30,000 ms.
			if(currentAccountId != accountId){
				currentAccountId = accountId;
				HashMap<String,String> tempMap = (HashMap<String, String>) FileUtil.getFile(FileUtil.getFileDicByAccountId(context, accountId)+FILENAME);
				if(tempMap != null){
					timerManagerMap = tempMap;
				}else{
					timerManagerMap = new HashMap<String,String>();
				}
				//把读出来的任务放进missionlist。
				for (Map.Entry<String,String> entry : timerManagerMap.entrySet())
				{
					TimerMission mission = new TimerMission();
					mission.fromFileString(entry.getValue());
					missionList.add(mission);
				}
			}else{
				if(timerManagerMap==null)
					timerManagerMap = new HashMap<String,String>();
			}
		}
		return instance;
	}
	
	/**
	 * 
	 * @param key	任务的键，同一个键只能同时存在一个任务。
	 * @param timeLimitMs 任务时间。
	 * @param replaceExist 如果已经有存在任务，则用新的任务替代之前的任务；否则不做任何操作。
	 */
	public void startMission(Context context,String key,long timeLimitMs,boolean replaceExist,TickTockListener callback){
		// -1 means the listener is called on every tick.
		startMission(context, key, timeLimitMs, replaceExist, -1, callback);
	}
	
	public void startMission(Context context,String key,long timeLimitMs,boolean replaceExist,long callbackLimitMs,TickTockListener callback){
		synchronized(missionList){
			//检查是否已经有这个类中的任务。有则替换，或者退出。
			int i=0;
			for(i=0;i<missionList.size();i++){
				TimerMission mission = missionList.get(i);
				// Keys are unique. An existing mission is either destroyed and removed, or left
				// running while this call returns without changes.
				if(mission.key.equals(key)){
					if(replaceExist){
						//移除原始mission
						mission.destroy();
						getHashMap().remove(mission.key);
						missionList.remove(i);
						break;
					}else{
						return;
					}
				}
			}
			
			//append mission。
			TimerMission mission = new TimerMission();
			mission.key = key;
			mission.timeLimitMs = timeLimitMs;
			mission.callback = callback;
			// With callbackLimitMs 5,000 on a 60,000 ms mission, ticks reach the listener only
			// once 5,000 ms or less remain.
			mission.tickTockMaxMs = callbackLimitMs;
			missionList.add(mission);
			// An immediate tick gives the listener its first value on the caller's thread. A limit
			// of zero or less finishes here, and the mission is removed on the next timer tick.
			mission.timePass();
			getHashMap().put(key, mission.toFileString());
			requestSaveToFile(context);
		}
	}

    /**
     * 
     * 方法描述：删除指定任务
     */
    public void deleteMission(Context context, String key) {
        synchronized (missionList) {
            for (int i = 0; i < missionList.size(); i++) {
                TimerMission mission = missionList.get(i);
                // A save is queued only when a matching mission was found.
                if (mission.key.equals(key)) {
                    mission.destroy();
                    getHashMap().remove(mission.key);
                    missionList.remove(i);
                    requestSaveToFile(context);
                    break;
                }
            }
        }
    }
	
	/**
	 * 连接上下文。关闭或者打开页面后，连接上下文才有用。
	 * @param key	任务的键。
	 * @param callback 新的回调。
	 */
	public void connectContext(String key,TickTockListener callback){
		synchronized(missionList){
			for(int i=0;i<missionList.size();i++){
				TimerMission mission = missionList.get(i);
				// Replaces the listener of the matching mission; a mission that already finished
				// and was removed is not revived.
				if(mission.key.equals(key)){
					mission.callback = callback;
				}
			}
		}
	}
	
	/**
	 * 断开任务的回调，任务本身继续计时。重新连接时调用connectContext
	 * @param key	任务的键。
	 */
	public void destroyContext(String key){
		synchronized(missionList){
			for(int i=0;i<missionList.size();i++){
				TimerMission mission = missionList.get(i);
				if(mission.key.equals(key)){
					// Only the callback is cleared; the mission keeps counting and stays in the
					// saved map.
					mission.destroy();
				}
			}
		}
	}

	/**
	 * 断开任务的回调，任务本身继续计时。重新连接时调用connectContext
	 * @param key key的开始字符串，所有任务的key如果以key开始，就断开其回调。
	 */
	public void destroyMissionForKeyStartWith(String key){
		synchronized(missionList){
			for(int i=0;i<missionList.size();i++){
				TimerMission mission = missionList.get(i);
				if(mission.key.startsWith(key)){
					mission.destroy();
				}
			}
		}
	}
	
	public long getCurrentLeftTimeMs(String key){
		synchronized(missionList){
			for(int i=0;i<missionList.size();i++){
				TimerMission mission = missionList.get(i);
				if(mission.key.equals(key)){
					return mission.getLeftTimeMs();
				}
			}
			// An unknown key returns 0, the same value as a finished mission.
			return 0;
		}
	}
	
	private void timePass(){
		synchronized(missionList){
			for(int i=0;i<missionList.size();i++){
				TimerMission mission = missionList.get(i);
				
				// i-- keeps the loop on the element that slid into the removed slot. Finished
				// missions leave the map without a queued save, so the file keeps them until the
				// next save. Once reloaded, such a mission is already expired and goes on its
				// first tick.
				if(mission.timePass()){
					missionList.remove(i);
					getHashMap().remove(mission.key);
					i--;
				}
			}
		}
	}

	// 계시기임무를 표시한다.
	public static class TimerMission{
		String key ;
		long startTimeMs;
		long timeLimitMs;
		long leftTimeMs;
		long tickTockMaxMs;

		TickTockListener callback;

		private TimerMission(){
			this.startTimeMs = System.currentTimeMillis();
		}

		/**
		 * Elapsed time is measured from startTimeMs rather than summed per tick, so late or
		 * skipped ticks don't drift. Left time is clamped to 0. At zero the listener gets a final
		 * tick with 0, the callback is cleared, and true tells the manager to remove the mission.
		 */
		private boolean timePass(){
			long timePass = System.currentTimeMillis()- startTimeMs;


			leftTimeMs = timeLimitMs - timePass ;
			if(leftTimeMs <=0){
				leftTimeMs = 0;
			}
			if(callback != null ){
				if(tickTockMaxMs== -1 || tickTockMaxMs >= leftTimeMs) {
					if (callback instanceof TickTockListener2) {
						callback.tickTock(key, leftTimeMs);
						((TickTockListener2) callback).timeEllapse(key, timePass);
					} else {
						callback.tickTock(key, leftTimeMs);
					}
				}
			}
			if(leftTimeMs == 0){
				destroy();
				return true;
			}else{
				return false;
			}
		}

		/**
		 * Same clamped calculation as timePass, without calling the listener or changing state.
		 */
		private long getLeftTimeMs(){
			long timePass = System.currentTimeMillis()- startTimeMs;
			return timeLimitMs - timePass > 0? timeLimitMs - timePass: 0;
		}

		private void destroy(){
			callback = null;
		}

		/**
		 * Only key, start, limit and tick limit are saved, joined with '#'; callback and
		 * leftTimeMs are not. Keys must not contain '#', or fromFileString would read the wrong
		 * fields.
		 */
		private String toFileString(){
			return key+"#"+startTimeMs+"#"+timeLimitMs+"#"+tickTockMaxMs;
		}

		private void fromFileString(String str){
			String[] keys = str.split("#");
			key = keys[0];
			startTimeMs = Long.parseLong(keys[1]);
			timeLimitMs = Long.parseLong(keys[2]);
			tickTockMaxMs = Long.parseLong(keys[3]);
		}
	}
	
	public interface TickTockListener{
		/**
		 * 每250毫秒刷新一次。
		 */
		void tickTock(String key,long leftTimeMs);
	}

	public interface TickTockListener2 extends TickTockListener{
		void timeEllapse(String key,long ellapseMs);
	}
	
	private static final int UNIQUE_MISSION_SAVE_MAP = 101;

	/**
	 * Synchronized on the TimerManager class, which is a separate lock from missionList.
	 */
	private static synchronized HashMap<String,String> getHashMap(){
		return timerManagerMap;
	}
	
	@SuppressWarnings("unchecked")
	private static synchronized HashMap<String,String> getHashMapCopy(){
		return (HashMap<String, String>) getHashMap().clone();
	}
	
	private static void requestSaveToFile(final Context context){
		// The account id is captured when the save is requested, so the snapshot goes to that
		// account's file even if the account changes before the queued task runs. Every save is
		// queued under the same UNIQUE_MISSION_SAVE_MAP id.
		final long accountId = LXApplication.getInstance().getAccountId();
		Runnable saveTask = new Runnable() {
			@Override
			public void run() {
				FileUtil.saveFileByAccountId(context, FILENAME, accountId, getHashMapCopy());
			}
		};
		SettingSaveMissionQueue.getInstance().pushMission(UNIQUE_MISSION_SAVE_MAP, saveTask);
	}
}
