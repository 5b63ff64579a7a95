/*
 * Cursor-backed counterpart of the list chat adapter. It delegates edit mode, name display,
 * highlighting and voice-playback state to an IMAdapterParserHighPerformance in the same way,
 * while CursorAdapter supplies the rows. getDataPosition scans the cursor, so shiningOnceTime can
 * highlight a message only when its row is currently loaded. Unlike the list adapter, the
 * constructor does not call setBindingAdapter on the parser.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

public abstract class BaseCursorAdapterForIM extends CursorAdapter implements ICommonIM {

    protected IMAdapterParserHighPerformance imAdapterParser;

    //音频播放模式
    protected int curPlayingMode;

    //上次播放的语音放音记录
    protected long lastPlayingSqlId;

    public BaseCursorAdapterForIM(Activity activity, Cursor cursor){
        // The third argument is CursorAdapter's autoRequery flag.
        super(activity,cursor,true);
        imAdapterParser = createImAdapterParser(activity);
    }


    @Override
    public int getDataPosition(long imid) {
        Cursor cursor = getCursor();
        if(cursor == null){
            return -1;
        }

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // The cursor must contain a column named "imid".
            long curImId = cursor.getLong(getCursor().getColumnIndex("imid"));
            if(curImId == imid){
                return i;
            }
            else if(imid < curImId){
                return -2;
            }

        }
        return -1;
    }

    public void setHideNameEnable(boolean isHide){
        imAdapterParser.setEnableHideNameFunction(isHide);
    }


    @Override
    public int getViewTypeCount() {
        return imAdapterParser.getViewTypeCount();
    }

    public IMAdapterParserHighPerformance getImAdapterParser(){
        return imAdapterParser;
    }

    public void changeContextVisible(boolean newVisible, View v){
        imAdapterParser.changeContextVisible(newVisible, v);
    }

    public void setShowName(boolean showName){
        imAdapterParser.setShowName(showName);
    }


    /**
     *  设置编辑模式
     * @param editMode true：是编辑模式 ； false:非编辑模式
     */
    public void setEditMode(boolean editMode){
        imAdapterParser.setEditMode(editMode);
    }

    public boolean isEditMode(){
        return imAdapterParser.isEditMode();
    }

    @Override
    public long getCurPlayingImSqlId(){
        return imAdapterParser.getCurPlayingImSqlId();
    }

    /**
     * As in the list adapter, zero or negative ids reach the parser but leave lastPlayingSqlId
     * unchanged.
     */
    public void setCurPlayingImSqlId(long curPlayingImSqlId){
        if(curPlayingImSqlId > 0){
            lastPlayingSqlId = curPlayingImSqlId;
        }
        imAdapterParser.setCurPlayingImSqlId(curPlayingImSqlId);
    }

    @Override
    public boolean isPlaying(){
        return imAdapterParser.isPlaying();
    }

    @Override
    public void setPlaying(boolean isPlaying){
        imAdapterParser.setPlaying(isPlaying);
    }

    /**
     * Both -1 and -2 from getDataPosition mean the message is not loaded, and no highlight is set.
     */
    public void shiningOnceTime(long imId){
        int position = getDataPosition(imId);
        if(position >= 0){
            imAdapterParser.markAsShiningTarget(imId);
        }
    }

    @Override
    public IMAdapterParserHighPerformance createImAdapterParser(Activity activity){
        return new IMAdapterParserHighPerformance(activity);
    }

    public int getCurPlayingMode() {
        return curPlayingMode;
    }

    public void setCurPlayingMode(int curPlayingMode) {
        this.curPlayingMode = curPlayingMode;
    }

    public long getLastPlayingSqlId() {
        return lastPlayingSqlId;
    }
}
