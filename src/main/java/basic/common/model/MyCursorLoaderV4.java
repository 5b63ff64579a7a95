/*
 * Defers reloads while paused: a content change during a pause only sets a flag, and resume turns
 * any number of such changes into one reload.
 */
package basic.common.model;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * 可暂停的 CursorLoader：pause() 期间数据变化不重新加载，resume() 时若有变化再加载
 */
public class MyCursorLoaderV4 extends CursorLoader {

    private boolean paused;
    private boolean changedWhilePaused;

    public MyCursorLoaderV4(Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // The flag is cleared before onContentChanged runs, and paused is already false, so the
        // call goes straight to the superclass reload instead of being deferred again.
        if (changedWhilePaused) {
            changedWhilePaused = false;
            onContentChanged();
        }
    }

    @Override
    public void onContentChanged() {
        if (paused) {
            changedWhilePaused = true;
            return;
        }
        super.onContentChanged();
    }
}
