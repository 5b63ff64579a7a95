/*
 * Base list adapter for chat messages. It delegates view-type count, edit mode, name display,
 * highlighting and voice-playback state to an IMAdapterParserHighPerformance built in its
 * constructor. Subclasses provide the views, the count and getItemViewType. Here getItem,
 * getItemId, getCursor and getDataPosition return placeholder values, so shiningOnceTime does
 * nothing unless a subclass overrides getDataPosition. Besides the parser's current playing id,
 * the adapter keeps the last positive one itself.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class BaseAdapterForIM extends BaseAdapter  implements ICommonIM{

    protected IMAdapterParserHighPerformance imAdapterParser;

    //音频播放模式
    protected int curPlayingMode;

    //上次播放的语音放音记录
    protected long lastPlayingSqlId;

    /**
     * createImAdapterParser is called from this constructor, so a subclass override runs before
     * the subclass's own field initialisers. The parser is then bound back to this adapter.
     */
    public BaseAdapterForIM(Activity activity){
        imAdapterParser = createImAdapterParser(activity);
        imAdapterParser.setBindingAdapter(this);
    }

    public void setHideNameEnable(boolean isHide){
        imAdapterParser.setEnableHideNameFunction(isHide);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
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
     * Only positive ids update lastPlayingSqlId. For example, setting 42 and then 0 leaves the
     * parser at 0 while getLastPlayingSqlId still returns 42.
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
     * Highlighting happens only when getDataPosition returns a non-negative position. The base
     * implementation always returns -1.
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

    /**
     * Does nothing here, and getCursor returns null, because this adapter does not hold a cursor.
     */
    @Override
    public void changeCursor(Cursor cursor) {

    }

    @Override
    public Cursor getCursor() {
        return null;
    }

    /**
     * Subclasses must return a type in the range 0 to getViewTypeCount() - 1, as BaseAdapter
     * requires, and the count comes from the parser.
     */
    public abstract int getItemViewType(int position);

    @Override
    public int getDataPosition(long imid) {
        return -1;
    }
}
