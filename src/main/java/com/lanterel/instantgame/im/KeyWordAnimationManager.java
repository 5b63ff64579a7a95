/*
 * Tracks which keyword animations a chat has triggered. Message text is matched against a fixed
 * phrase-to-drawable table, and matched drawable ids are stored under a
 * "singleChatUid_fromAccountId" key in a static map behind the single instance. getInstance points
 * that map at the given account, loading it from the account's file. checkAndAddAnimation adds new
 * ids, posts an EventBus Intent and queues a save. getKeyWordAnimationList hands pending ids out
 * once and clears them, also queuing a save.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.content.Intent;

import basic.common.setting.SettingSaveMissionQueue;
import basic.common.util.FileUtil;

import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class KeyWordAnimationManager {
    private static KeyWordAnimationManager instance = new KeyWordAnimationManager();

    /**
     * Matching uses String.contains, which is case-sensitive, so only the lowercase English
     * phrases match. Several phrases share one drawable.
     */
    private final HashMap<String, Integer> MATCH_TABLE = new HashMap<>();
    private static final int UNIQUE_MISSION_SAVE_MAP = 103;
    private static long currentAccountId;
    private static final int version = 1;

    private static HashMap<String, ArrayList<Integer>> keyWordAnimationManagerMap;
    /**
     * version is part of the file name, so changing it makes every account read and write a
     * different file.
     */
    private final static String FILENAME = "keyWordAnimationManager" + version;

    private KeyWordAnimationManager() {
        MATCH_TABLE.put("生日快乐", R.drawable.key_word_pic_gift);
        MATCH_TABLE.put("恭喜发财", R.drawable.key_word_pic_money);
        MATCH_TABLE.put("我想你了", R.drawable.key_word_pic_2_hearts);
        MATCH_TABLE.put("想你了", R.drawable.key_word_pic_2_hearts);
        MATCH_TABLE.put("i miss you", R.drawable.key_word_pic_2_hearts);
        MATCH_TABLE.put("i miss u", R.drawable.key_word_pic_2_hearts);
        MATCH_TABLE.put("miss you", R.drawable.key_word_pic_2_hearts);
        MATCH_TABLE.put("miss u", R.drawable.key_word_pic_2_hearts);
        MATCH_TABLE.put("我爱你", R.drawable.key_word_pic_big_heart);
        MATCH_TABLE.put("么么哒", R.drawable.key_word_pic_kiss);
        MATCH_TABLE.put("嫁给我", R.drawable.key_word_pic_ring);
        MATCH_TABLE.put("年年有余", R.drawable.key_word_pic_cash);
        MATCH_TABLE.put("花开富贵", R.drawable.key_word_pic_flower);
        MATCH_TABLE.put("药不能停", R.drawable.key_word_pic_pill);
        MATCH_TABLE.put("恭喜", R.drawable.key_word_pic_congratulation);
    }

    /**
     * Must be called before any instance method: it selects which account's map the shared state
     * points to. accountId 0 gives a fresh map, never loaded from a file, and resets
     * currentAccountId to 0.
     */
    public static KeyWordAnimationManager getInstance(Context context, long accountId) {
        if (accountId == 0) {
            currentAccountId = 0;
            keyWordAnimationManagerMap = new HashMap<>();
        } else if (currentAccountId != accountId) {
            currentAccountId = accountId;
            String key = FileUtil.getFileDicByAccountId(context, accountId) + FILENAME;
            // Loaded only when the account changes; a null result from getFile starts an empty
            // map.
            HashMap<String, ArrayList<Integer>> data = (HashMap) FileUtil
                    .getFile(key);
            if (data != null) {
                keyWordAnimationManagerMap = data;
            } else {
                keyWordAnimationManagerMap = new HashMap<>();
            }
        } else if (keyWordAnimationManagerMap == null) {
            keyWordAnimationManagerMap = new HashMap<>();
        }
        return instance;
    }

    public void checkAndAddAnimation(Context context, long singleChatUid, long fromAccountId, String content) {
        // Example: singleChatUid 5 and fromAccountId 7 give "5_7". Text containing 我想你了 also
        // contains 想你了, but both map to one drawable, which is added once. 恭喜发财 also contains 恭喜,
        // which adds two different drawables.
        String key = singleChatUid + "_" + fromAccountId;
        ArrayList<Integer> value = getHashMap().get(key);

        if (value == null) {
            value = new ArrayList<>();
        }

        boolean commitChange = false;

        // Ids are added in HashMap key-iteration order, not in their order in the text.
        for (String str : MATCH_TABLE.keySet()) {
            if (content.contains(str) && !value.contains(MATCH_TABLE.get(str))) {
                value.add(MATCH_TABLE.get(str));
                commitChange = true;
            }
        }

        // The put stores a newly created list; the event and the save happen only when at least
        // one new id was added.
        if (commitChange) {
            getHashMap().put(key, value);
            EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_RECEIVE_KEY_WORD_ANIMATION"));
            requestSaveToFile(context);
        }
    }

    public ArrayList<Integer> getKeyWordAnimationList(Context context, long singleChatUid, long fromAccountId) {
        String key = singleChatUid + "_" + fromAccountId;
        ArrayList<Integer> value = getHashMap().get(key);

        if (value == null) {
            value = new ArrayList<>();
        } else {
            // Reading consumes the stored list: it is returned and replaced by an empty one, and
            // the cleared map is saved. A second call returns an empty list until new keywords
            // arrive.
            getHashMap().put(key, new ArrayList<>());
            requestSaveToFile(context);
        }

        return value;
    }

    private synchronized static HashMap<String, ArrayList<Integer>> getHashMap() {
        return keyWordAnimationManagerMap;
    }

    private synchronized static HashMap<String, ArrayList<Integer>> getHashMapCopy() {
        // HashMap.clone is shallow, so the saved copy shares its per-key lists with the live map.
        return (HashMap<String, ArrayList<Integer>>) getHashMap().clone();
    }

    private static void requestSaveToFile(final Context context) {
        // accountId is captured when the save is requested, so the file goes to that account even
        // if getInstance switches accounts first. The map copy, however, is taken when the job
        // runs.
        final long accountId = currentAccountId;
        Runnable job = new Runnable() {
            @Override
            public void run() {
                FileUtil.saveFileByAccountId(context,
                        FILENAME, accountId, getHashMapCopy());

            }
        };
        SettingSaveMissionQueue.getInstance().pushMission(
                UNIQUE_MISSION_SAVE_MAP, job);
    }
}
