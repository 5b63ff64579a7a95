/*
 * Refreshes the chat group list from the server into the local database and the in-memory group
 * loader. Each call makes a fresh presenter that reports start and fetches the rooms over HTTP. On
 * success it hands the JSON to a background thread, which pauses the cursor loader, writes every
 * room under a new version number and deletes groups left on older versions. It then resumes the
 * loader and reports the end on the UI thread. On HTTP error it reports the end and resumes the
 * loader at once.
 */
package basic.common.controller;

import android.database.Cursor;

import basic.common.log.LoggerUtil;
import basic.common.model.MyCursorLoaderV4;
import basic.common.util.JsonUtil;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.GroupAtPersonController;

import com.lanterel.instantgame.im.AsyncChatGroupLoader;
import com.lanterel.instantgame.im.ChatGroup;
import com.lanterel.instantgame.im.ChatGroupHttpHandler;
import com.lanterel.instantgame.im.IMGroupColum;
import com.lanterel.instantgame.im.IMHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshGroupListPresenter{
    IRefreshGroupListListener listener;
    MyCursorLoaderV4 loader;
    /**
     * Version stamped on every room written in this refresh; rows that lack it afterwards are
     * treated as stale.
     */
    long version = 0;
    private RefreshGroupListPresenter(MyCursorLoaderV4 loader){
        this.loader = loader;
    }
    public static void refreshGroupData(MyCursorLoaderV4 loader,IRefreshGroupListListener listener){
        RefreshGroupListPresenter presenter = new RefreshGroupListPresenter(loader);
        presenter.listener = listener;
        presenter.refreshGroupDataInternal();
    }

    private void refreshGroupDataInternal () {
        if (listener != null) {
            listener.onRefreshStart();
        }
        ChatGroupHttpHandler.getMyRoom(new ChatGroupHttpHandler.GroupHttpResponseListener() {
            @Override
            public void onSucceed(Object arg0, JSONObject result) {
                dealGroupListDataOnThread(result);
            }

            @Override
            public void onError(Object arg0, String error) {
                if (listener != null) {
                    listener.onRefreshEnd();
                }
                loader.resume();
                LoggerUtil.show(LXApplication.getInstance(), error);
            }
        });
    }

    private void updateData() {
        // Switches to the UI thread of the activity LXActivityManager reports on top before
        // resuming the loader and ending the refresh. This runs even when dealGroupListData
        // failed, because that method catches its own exceptions.
        LXActivityManager.getInstance().findActivityOnTop().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.resume();

                if (listener != null) {
                    listener.onRefreshEnd();
                }
            }
        });
    }

    private void dealGroupListDataOnThread(final JSONObject result) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 200 ms before pausing the loader; an interrupt only cuts the wait
                    // short and processing continues.
                    Thread.sleep(200L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The loader stays paused for all database writes so it doesn't reload mid-update;
                // updateData resumes it.
                loader.pause();

                dealGroupListData(result);
                updateData();
            }
        };
        thread.start();
    }

    private void dealGroupListData(JSONObject result) {
        // A new version number is obtained first. Every room in publicRoom, privateRoom and
        // chatGroup is stamped with it, and missing or empty arrays are skipped.
        version = ChatGroupHttpHandler.updateDataBaseNumber(LXApplication.getInstance());
        long groupVersion = version;
        try {
            JSONArray roomLists = JsonUtil.opt(result, "publicRoom", JSONArray.class);
            if (roomLists != null && roomLists.length() > 0) {
                for (int i = 0; i < roomLists.length(); i++) {
                    dealGroupRoomData(roomLists.getJSONObject(i), groupVersion);
                }
            }

            roomLists = JsonUtil.opt(result, "privateRoom", JSONArray.class);
            if (roomLists != null && roomLists.length() > 0) {
                for (int i = 0; i < roomLists.length(); i++) {
                    dealGroupRoomData(roomLists.getJSONObject(i), groupVersion);
                }
            }

            roomLists = JsonUtil.opt(result, "chatGroup", JSONArray.class);
            if (roomLists != null && roomLists.length() > 0) {
                for (int i = 0; i < roomLists.length(); i++) {
                    dealGroupRoomData(roomLists.getJSONObject(i), groupVersion);
                }
            }
            // Runs only after all three arrays are processed without an exception; any failure
            // skips stale-group cleanup for this refresh.
            dealDeleteOldVersionGroup(groupVersion);
        }
        catch (Exception e1) {
            e1.printStackTrace();
            LoggerUtil.e("TEST", "群列表更新失败");
        }
    }

    /**
     * Each room goes both to the database and to the AsyncChatGroupLoader cache, with the same
     * version.
     */
    private void dealGroupRoomData(JSONObject result, long groupVersion) {
        ChatGroupHttpHandler.updateChatGroupDataToDB(LXApplication.getInstance(), result, groupVersion, false);
        AsyncChatGroupLoader.getInstance().updateOrInsertChatGroupInfoNoMembersInfo(result, groupVersion);
    }

    private void dealDeleteOldVersionGroup(long groupVersion) {
        // Selects this account's rows with mtype 0, roomType 1 and a version other than the new
        // one, which are the groups missing from the server reply.
        Cursor cursor = LXApplication.getInstance().getContentResolver().query(IMGroupColum.getContentUri(LXApplication.getInstance()), null, "accountid =? and imgroupid >0 and mtype =? and version !=? and roomType ==? ", new String[]{
                LXApplication.getInstance().getAccountId() + "", "0", groupVersion + "", "1"}, null);
        // An empty result is treated like no cursor, which switches to the in-memory map below.
        if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            cursor = null;
        }
        ArrayList<Long> deleteList = new ArrayList<Long>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                deleteList.add(cursor.getLong(cursor.getColumnIndex("imgroupid")));
            }
            while (cursor.moveToNext());
        }
        // Fallback when the database has no stale rows: every cached group whose version differs
        // is collected instead.
        if (cursor == null) {
            HashMap<String, ChatGroup> groupMap = AsyncChatGroupLoader.getInstance().getHashMap();
            for (Map.Entry<String, ChatGroup> entry : groupMap.entrySet()) {
                ChatGroup group = entry.getValue();
                if (group.getVersion() != groupVersion) {
                    deleteList.add(Long.parseLong(entry.getKey()));
                }
            }
        }
        // Stale entries are dropped from the cache, and collected groups have their unread counts
        // cleared and their at-person nodes removed. Then database rows with a lower version are
        // deleted; that delete has no roomType filter.
        AsyncChatGroupLoader.getInstance().clearOldGroup(groupVersion);
        for (int i = 0; i < deleteList.size(); i++) {
            long imGroupId = deleteList.get(i);
            IMHandler.clearMsgCount(LXApplication.getInstance(), 0, imGroupId);
            GroupAtPersonController.getInstance().removeNode(imGroupId + "",null);
        }
        LXApplication.getInstance().getContentResolver().delete(IMGroupColum.getContentUri(LXApplication.getInstance()), "accountid =? and imgroupid >0 and mtype =? and version <? ", new String[]{
                LXApplication.getInstance().getAccountId() + "", "0", groupVersion + ""});
    }
    /**
     * Used by refreshGroupData: onRefreshStart is called before the request, and onRefreshEnd
     * once, after success or error.
     */
    public interface IRefreshGroupListListener{
        void onRefreshStart();
        void onRefreshEnd();
    }
}
