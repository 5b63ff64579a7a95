/*
 * Defines the contract every chat list adapter meets on top of ListAdapter. Data comes from a
 * Cursor that can be swapped. Each adapter creates and keeps its own
 * IMAdapterParserHighPerformance for the hosting Activity. The adapter also tracks edit mode and
 * which message, by database id, is highlighted or playing. Other members switch name display and
 * anonymous chat and map a database id to a list position.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;

/**
 * 所有聊天列表adapter实现的总接口
 *
 */
public interface ICommonIM extends ListAdapter {


    void notifyDataSetChanged();

    void changeCursor(Cursor cursor);

    Cursor getCursor();

    /**
     * 每个im可能不一样所以需要有im列表界面的impl来create，由对应的im列表adapter持有
     *
     * @param ac
     * @return
     */
    IMAdapterParserHighPerformance createImAdapterParser(Activity ac);

    IMAdapterParserHighPerformance getImAdapterParser();

    boolean isEditMode();

    void setEditMode(boolean isEdit);

    void shiningOnceTime(long dbId);

    /**
     * 获得当前正在播放背景颜色的IM的objId
     *
     * @return
     */
    long getCurPlayingImSqlId();

    /**
     * 设置当前正在播放背景颜色的IM的objId
     *
     * @param dbId
     */
    void setCurPlayingImSqlId(long dbId);

    long getLastPlayingSqlId();

    boolean isPlaying();

    void setPlaying(boolean isPlaying);

    void setCurPlayingMode(int curPlayingMode);

    int getCurPlayingMode();

    void setShowName(boolean isShowName);

    void changeContextVisible(boolean visible, View view);

    /**
     * 根据dbId获取Position
     *
     * @param dbId
     * @return
     */
    int getDataPosition(long dbId);

    /**
     * 是否开启隐身聊天
     *
     * @param hideNameEnable
     */
    void setHideNameEnable(boolean hideNameEnable);
}
