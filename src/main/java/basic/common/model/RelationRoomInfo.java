/*
 * Reads flag strictly: getInt throws JSONException if the key is missing or not numeric, and the
 * no-arg constructor leaves flag at 0.
 */
package basic.common.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 群的关系圈(宿舍)信息；flag 为 1 表示已加入
 */
public class RelationRoomInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int flag;

    public RelationRoomInfo() {
    }

    public RelationRoomInfo(JSONObject json) throws JSONException {
        flag = json.getInt("flag");
    }

    public int getFlag() {
        return flag;
    }
}
