/*
 * Keeps one process-wide list of notification nodes, each keyed by a parent string and an optional
 * child string, and stores it as a JSON array in the current account's settings. getInstance
 * reloads the list from settings whenever the logged-in account id differs from the cached one.
 * Every mutation holds the lock on the list and then writes the whole list back through
 * requestSaveData. New nodes go in at the front and the list is re-sorted by type, so lower type
 * values come first and, within one type, newer nodes come before older ones.
 */
package basic.common.widget.view;

import android.content.Intent;
import android.text.TextUtils;

import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.widget.application.LXApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAtPersonController {

	/**
	 * Sorting is ascending on these numbers, so TYPE_AT nodes come before invites, then
	 * broadcasts, provokes and heartbeats.
	 */
	public static final int TYPE_ALL = 9999;
	public static final int TYPE_AT = 0;
	public static final int TYPE_INVITE = 1;
	public static final int TYPE_BROAD_CAST = 2;
	public static final int TYPE_PROVOKE = 3;
	public static final int TYPE_HEART_BEAT = 4;

	/**
	 * The account whose data atList currently holds. It starts at 0, so the first getInstance call
	 * loads data unless the account id is also 0.
	 */
	private static long accountId;
	private static GroupAtPersonController instance = new GroupAtPersonController();
	/**
	 * Shared by all callers and used as the lock for the reads and mutations below.
	 */
	private static final ArrayList<AtNode> atList = new ArrayList<>();

	/**
	 * Synchronized on the class so the account check, the reload and the id update happen
	 * together. loadData reads the account id again on its own.
	 */
	public static synchronized GroupAtPersonController getInstance() {
		long acid = LXApplication.getInstance().getAccountId();
		if (acid != accountId) {
			loadData();
			accountId = acid;
		}
		return instance;
	}

	/**
	 * Replaces the list contents with whatever the account's stored JSON parses to. A missing or
	 * malformed value gives an empty list.
	 */
	private static void loadData() {
		String key = SettingPropertyFactory.genAtPersonKey();
		SettingManager sm = SettingManager.getInstance(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());
		String str = sm.getStringProperty(key, "");
		atList.clear();
		atList.addAll(fromString(str));
	}

	private GroupAtPersonController() {
	}

	public int getAtMeCount(String parent) {
		return getAtMeCount(parent, null);
	}

	/**
	 * An empty parent counts every node of every type. Otherwise only TYPE_AT nodes of that parent
	 * are counted, limited to one child when child is non-empty. Example: the nodes (g1,c1,AT),
	 * (g1,c2,AT) and (g1,c1,INVITE) give 2 for (g1, null) and 1 for (g1, c1).
	 */
	public int getAtMeCount(String parent, String child) {
		synchronized (atList) {
			int count = 0;
			for (int i = 0; i < atList.size(); i++) {
				AtNode node = atList.get(i);
				if (TextUtils.isEmpty(parent) || (node.parent.equals(parent) && (TextUtils.isEmpty(child) || node.child.equals(child)) && node.type == TYPE_AT))
					count++;
			}
			return count;
		}
	}

	/**
	 * These overloads default the type to TYPE_AT and the child to an empty string.
	 */
	public boolean pushNode(String parent, long keyId, String fromWho, String msg, String icon, String action) {
		return pushNode(TYPE_AT, parent, keyId, fromWho, msg, icon, action);
	}

	public boolean pushNode(String parent, String child, long keyId, String fromWho, String msg, String icon, String action) {
		return pushNode(TYPE_AT, parent, child, keyId, fromWho, msg, icon, action);
	}

	public boolean pushNode(int type, String parent, long keyId, String fromWho, String msg, String icon, String action) {
		return pushNode(type, parent, "", keyId, fromWho, msg, icon, action);
	}

	/**
	 * Returns false without any change when parent or msg is null or empty. Otherwise it stores
	 * the node, saves the list and posts an Intent with the given action on the default EventBus.
	 * addNodeToList returns true on every path, so the event is posted whenever action is
	 * non-empty.
	 */
	public boolean pushNode(int type, String parent, String child, long keyId, String fromWho, String msg, String icon, String action) {
		if (!checkValid(parent, msg))
			return false;
		AtNode n = new AtNode();
		n.parent = parent;
		n.child = child;
		n.fromWho = fromWho;
		n.keyId = keyId;
		n.msg = msg;
		n.icon = icon;
		n.type = type;
		boolean isAdd;
		synchronized (atList) {
			isAdd = addNodeToList(n);
			requestSaveData();
		}
		boolean sendEvent = checkOnlyOneNode(parent) || isAdd;
		if (sendEvent && !TextUtils.isEmpty(action)) {
			Intent mIntent = new Intent(action);
			// 通过EventBus发送事件
			EventBus.getDefault().post(mIntent);
		}
		return isAdd;
	}

	/**
	 * Inserting at index 0 before sorting keeps newest-first order within each type, because
	 * Collections.sort is stable. Example: adding an AT node to [INVITE a] gives [AT new, INVITE
	 * a]. Adding INVITE b then gives [AT new, INVITE b, INVITE a].
	 */
	private static boolean addNodeToList(AtNode node) {
		int type = node.type;
		if (atList.size() == 0) {
			atList.add(node);
			return true;
		}
		atList.add(0, node);
		Comparator comparator = new Comparator<AtNode>() {
			@Override
			public int compare(AtNode lhs, AtNode rhs) {
				if (lhs.type > rhs.type)
					return 1;
				else if (lhs.type < rhs.type)
					return -1;
				else
					return 0;
			}
		};
		Collections.sort(atList, comparator);
		return true;
	}

	/**
	 * Considers only the first type group for parent, which the sort makes the lowest type, and
	 * stops at the first later node of a different type. With no child it returns that group's
	 * first node. With a child it returns the group's first non-invite node for that child, or
	 * else the first node chosen. An invite for that child is skipped while choosing, so it is
	 * never returned. Returns null when parent has no nodes.
	 */
	public AtNode getNode(String parent, String child) {
		synchronized (atList) {
			AtNode node = null;
			int lastType = -1;
			for (int i = 0; i < atList.size(); i++) {
				AtNode tmp = atList.get(i);
				if (tmp.parent.equals(parent)) {
					if (lastType != -1 && lastType != tmp.getType())
						break;
					if (node == null) {
						if (tmp.getType() == TYPE_INVITE && !TextUtils.isEmpty(child) && child.equals(tmp.child)) {
							continue;
						}
						lastType = tmp.getType();
						node = tmp;
					}
					if (TextUtils.isEmpty(child))
						return node;
					else if (!TextUtils.isEmpty(child) && child.equals(tmp.child) && tmp.getType() != TYPE_INVITE)
						return tmp;
				}
			}
			return node;
		}
	}

	/**
	 * Drops every node of parent with this keyId. i-- makes the loop re-check the index that the
	 * next element shifted into. The list is saved even when nothing matched.
	 */
	public boolean removeNode(String parent, long keyId) {
		synchronized (atList) {
			boolean remove = false;
			for (int i = 0; i < atList.size(); i++) {
				AtNode node = atList.get(i);
				if (node.parent.equals(parent) && node.keyId == keyId) {
					atList.remove(i);
					i--;
					remove = true;
				}
			}
			requestSaveData();
			return remove;
		}
	}

	/**
	 * An empty child removes all of parent's nodes, the same as destroyNodes.
	 */
	public boolean removeNode(String parent, String child) {
		synchronized (atList) {
			boolean remove = false;
			for (int i = 0; i < atList.size(); i++) {
				AtNode node = atList.get(i);
				if (node.parent.equals(parent) && (TextUtils.isEmpty(child) || child.equals(node.child))) {
					atList.remove(i);
					i--;
					remove = true;
				}
			}
			requestSaveData();
			return remove;
		}
	}

	/**
	 * AtNode doesn't override equals, so this removes that exact instance, for example one
	 * returned by getNode.
	 */
	public boolean removeNode(AtNode node) {
		synchronized (atList) {
			boolean remove = atList.remove(node);
			requestSaveData();
			return remove;
		}
	}

	public void removeAllNode() {
		synchronized (atList) {
			atList.clear();
			requestSaveData();
		}
	}

	public void destroyNodes(String parent) {
		synchronized (atList) {
			for (int i = 0; i < atList.size(); i++) {
				if (atList.get(i).parent.equals(parent)) {
					atList.remove(i);
					i--;
				}
			}
			requestSaveData();
		}
	}

	/**
	 * True only when parent has exactly one node, and counting stops at two. pushNode calls it
	 * after adding, so true means the new node is that parent's only one.
	 */
	private boolean checkOnlyOneNode(String parent) {
		synchronized (atList) {
			int num = 0;
			for (int i = 0; i < atList.size(); i++) {
				try {
					if (atList.get(i).parent.equals(parent))
						num++;
					if (num >= 2) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			if (num == 1)
				return true;
			else
				return false;
		}
	}

	/**
	 * Returns false as soon as any argument is null or empty. A null array or an empty argument
	 * list passes.
	 */
	private boolean checkValid(String...strings) {
		if (strings == null) return true;
		for (int i = 0; i < strings.length; i++) {
			if (TextUtils.isEmpty(strings[i]))
				return false;
		}
		return true;
	}

	/**
	 * Writes the whole list, serialized by toString, under the account's key. An empty list is
	 * stored as an empty string, which loadData reads back as an empty list.
	 */
	private void requestSaveData() {
		String key = SettingPropertyFactory.genAtPersonKey();
		String str = toString();
		SettingManager sm = SettingManager.getInstance(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());
		sm.setProperty(LXApplication.getInstance(), key, str);
	}

	@Override
	public String toString() {
		if (atList == null || atList.isEmpty())
			return "";

		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < atList.size(); i++) {
				AtNode node = atList.get(i);
				JSONObject object = new JSONObject();
				object.put("parent", node.parent);
				object.put("child", node.child);
				object.put("fromWho", node.fromWho);
				object.put("keyId", node.keyId);
				object.put("msg", node.msg);
				object.put("icon", node.icon);
				object.put("clickable", node.clickable);
				object.put("type", node.type);
				array.put(object);
			}
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Missing fields read as empty strings or 0, so type defaults to TYPE_AT while clickable
	 * defaults to true. One entry that isn't an object makes the whole result empty.
	 */
	private static ArrayList<AtNode> fromString(String json) {
		try {
			if (TextUtils.isEmpty(json))
				return new ArrayList<>();

			ArrayList<AtNode> atList = new ArrayList<>();
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AtNode node = new AtNode();
				node.parent = object.optString("parent");
				node.child = object.optString("child");
				node.fromWho = object.optString("fromWho");
				node.keyId = object.optLong("keyId");
				node.msg = object.optString("msg");
				node.icon = object.optString("icon");
				node.clickable = object.optBoolean("clickable", true);
				node.type = object.optInt("type");
				atList.add(node);
			}

			return atList;

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * A plain holder whose package-private fields are filled directly by the controller and
	 * exposed read-only through getters.
	 */
	public static class AtNode {
		String parent, fromWho, msg, icon, child;
		long keyId;
		boolean clickable = true;
		int type;

		public boolean isClickable() {
			return clickable;
		}

		public String getChild() {
			return child;
		}

		public String getFromWho() {
			return fromWho;
		}

		public String getParent() {
			return parent;
		}

		public long getKeyId() {
			return keyId;
		}

		public String getMsg() {
			return msg;
		}

		public String getIcon() {
			return icon;
		}

		public int getType() {
			return type;
		}

	}

}
