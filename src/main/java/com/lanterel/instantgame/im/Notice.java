/*
 * Holds one group notice, built from a JSON object by the second constructor or left with defaults
 * by the no-argument one. Keys that are missing fall back to the opt* defaults, which are zero or
 * an empty string. ownerName and read are not filled from JSON; callers set them through the
 * setters.
 */
package com.lanterel.instantgame.im;

import basic.common.util.StrUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
	
	private static final long serialVersionUID = 0L;
	
	private GroupMember creator = new GroupMember();
	private long roomId;
	private long createTime;
	private long editTime;
	private int valid;
	private long ownerId;
	private long id;
	private String title;
	private String detail;
	private String ownerName;
	private int type;
	private String picUrl;
	private boolean read = false;



	public Notice() {

	}

	/**
	 * A null object leaves every field at its default, including the initial creator.
	 */
	public Notice(JSONObject object) throws JSONException {

		if (object == null) {
			return;
		}
		roomId = object.optLong("room_id");
		valid = object.optInt("valid");
		picUrl=object.optString("image");
		// A value starting with "/" is kept as a path. Any other non-empty value is parsed as a
		// JSON array, and the filePath of its first element becomes picUrl, e.g.
		// [{"filePath":"a.png"}] gives a.png. Text that is not a JSON array makes the JSONArray
		// constructor throw JSONException out of this constructor.
		if(!picUrl.startsWith("/")&&StrUtil.isNotEmpty(picUrl)){
			JSONArray array=new JSONArray(picUrl);
			if(array!=null&&array.length()>0){
				JSONObject obj=(JSONObject) array.opt(0);
				if(obj!=null){
					picUrl=obj.optString("filePath");
				}
			}
		}
		createTime = object.optLong("ctime");
		editTime = object.optLong("editTime");
		ownerId = object.optLong("creator_id");
		id = object.optInt("id");
		title = object.optString("title");
		type = object.optInt("type");
		detail = object.optString("content");
		// Without a sender object the creator is built from the whole notice object; otherwise it
		// is built from the sender object alone.
		if(object.optJSONObject("sender")==null)
			creator = new GroupMember(object);
		else{
			creator = GroupMember.newInstanceWithStr(object.optJSONObject("sender"));
		}
	}
	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public GroupMember getCreator() {
		return creator;
	}

	public long getRoomId() {
		return roomId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getEditTime() {
		return editTime;
	}

	public int getValid() {
		return valid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getOwnerId() {
		return ownerId;
	}
}
