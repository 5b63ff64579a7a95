package basic.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.im.IM;
import com.lanterel.instantgame.im.IMColum;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stores incoming IM messages through the content provider at IMColum.getContentUri on a fixed
 * pool of three threads, inserting only messages whose imid is not yet stored. The single-message
 * path also copies a stored status of 3 back into the in-memory message when its file type is 3.
 * The varargs path checks that all messages belong to one chat before scheduling, then
 * bulk-inserts the new ones. Both methods return before any database work runs.
 */
public class IncomingIMUpdateDbHelper {
    private static IncomingIMUpdateDbHelper incomingIMUpdateDbHelper = new IncomingIMUpdateDbHelper();
    /**
     * Three threads with a queue bounded at 1024; a task arriving when the queue is full makes
     * execute throw RejectedExecutionException under the default abort policy.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024));

    private IncomingIMUpdateDbHelper(){
    }

    public static IncomingIMUpdateDbHelper getInstance(){
        return incomingIMUpdateDbHelper;
    }

    /**
     * 开启线程存,有另一个方法批量存
     * @param im
     */
    public void incomingIm(final IM im){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = LXApplication.getInstance();
                long id = im.getImId();
                // A message with imid 0 is never stored.
                if(id == 0) {
                    return;
                }
                Cursor cursor = context.getContentResolver().query(IMColum.getContentUri(context), new String[]{"imid", "status"}, "imid =? ", new String[]{id + ""}, null);
                if(cursor == null){
                    return;
                }
                if(cursor.getCount() > 0){
                    //已存过的消息: 文件类型为3且库中状态为3时，把状态同步到内存中的消息
                    if (im.getFileType() == 3) {
                        cursor.moveToFirst();
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        if (status == 3) {
                           im.setStatus(status);
                        }
                    }
                    cursor.close();
                    return;
                }
                cursor.close();
                // Reached only when no row has this imid.
                ContentValues values = im.toDB();
                context.getContentResolver().insert(IMColum.getContentUri(context), values);
            }
        });
    }

    /**
     * 开启线程存
     * @param ims 所有的消息都同属于一个单聊或群聊
     */
    public boolean incomingIm(final IM... ims) {
        long imGid = 0;
        long singleChatUid = 0;
        for (int i = 0; i < ims.length; i++) {
            final IM im = ims[i];
            if(imGid == 0 && singleChatUid == 0){
                imGid = im.getImGroupId();
                singleChatUid = im.getSingleChatUid();
            }else if(im.getImGroupId() != imGid || im.getSingleChatUid() != singleChatUid){
                //只要发现有其它聊天, 直接返回
                return false;
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<IM> need_insert_ims = new ArrayList<>();
                Context context = LXApplication.getInstance();
                for (int i = 0; i < ims.length; i++) {
                    final IM im = ims[i];
                    long id = im.getImId();
                    if(id == 0) {
                        continue;
                    }
                    // Each message is checked separately, and already stored or zero-id messages
                    // are skipped.
                    Cursor cursor = context.getContentResolver().query(IMColum.getContentUri(context), new String[]{"imid"}, "imid =? ", new String[]{id + ""}, null);
                    if(cursor == null){
                        continue;
                    }
                    if(cursor.getCount() > 0){
                        cursor.close();
                    }else{
                        cursor.close();
                        need_insert_ims.add(im);
                    }
                }
                if(need_insert_ims.isEmpty()){
                    //统统存过
                    return;
                }
                ContentValues[] values = new ContentValues[need_insert_ims.size()];
                for (int i = 0; i < need_insert_ims.size(); i++) {
                    ContentValues value = need_insert_ims.get(i).toDB();
                    values[i] = value;
                }
                // One bulkInsert stores all new messages together.
                context.getContentResolver().bulkInsert(IMColum.getContentUri(context), values);
            }
        });
        return true;
    }
}
