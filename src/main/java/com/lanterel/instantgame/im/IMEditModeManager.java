/*
 * Keeps the app-wide state for selecting and forwarding messages in one singleton that is built
 * when the class loads. Each selection toggle writes two parallel maps, one keyed by local
 * database id and one by imId, and then calls notifyAllObservers. That call passes registered
 * observers the number of selected database ids. Messages queued for forwarding and for marking
 * best are held in two lists that skip duplicates, and the can* checks compare a message's file
 * type against the static lists. Before sending, resetupIMValue or resetupIMValueForTransTogether
 * rewrites the queued messages and sorts them by id, and moveToNext then hands them out from the
 * head.
 */
package com.lanterel.instantgame.im;

import android.content.Context;

import basic.common.widget.application.LXApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class IMEditModeManager extends Observable {
	private static IMEditModeManager instance = null;

	/**
	 * File types accepted by canTransmit. The list is ignored whenever canTransmitAll is true, and
	 * contains is used, so the order does not matter.
	 */
	public final static ArrayList<Integer> CAN_TRANSMIT_LIST = new ArrayList<Integer>();

	/**
	 * File types accepted by canChoose.
	 */
	public final static ArrayList<Integer> CAN_CHOOSE_LIST = new ArrayList<Integer>();

	/**
	 * File types accepted by canChooseBest, which also rejects messages whose imId is 0.
	 */
	public final static ArrayList<Integer> CAN_CHOOSE_BEST_LIST = new ArrayList<Integer>();

	/**
	 * File types accepted by canCollect, which hasNonCollectedIM and
	 * getTransmitListRemoveCannotCollect apply to the forwarding queue.
	 */
	public final static ArrayList<Integer> CAN_COLLECT_LIST = new ArrayList<Integer>();

	/**
	 * 同一时间最大选择加精条数
	 */
	public final static int BEST_MAX_COUNT = 100;

	static {
		CAN_TRANSMIT_LIST.add(0);
		CAN_TRANSMIT_LIST.add(1);
		CAN_TRANSMIT_LIST.add(2);
		CAN_TRANSMIT_LIST.add(5);
		CAN_TRANSMIT_LIST.add(5);
		CAN_TRANSMIT_LIST.add(12);
		CAN_TRANSMIT_LIST.add(15);

		CAN_TRANSMIT_LIST.add(8);

		CAN_CHOOSE_LIST.add(0);
		CAN_CHOOSE_LIST.add(1);
		CAN_CHOOSE_LIST.add(2);
		CAN_CHOOSE_LIST.add(5);
		CAN_CHOOSE_LIST.add(3);
		CAN_CHOOSE_LIST.add(5);
		CAN_CHOOSE_LIST.add(15);
		CAN_CHOOSE_LIST.add(12);
		CAN_CHOOSE_LIST.add(6);
		CAN_CHOOSE_LIST.add(7);
		CAN_CHOOSE_LIST.add(8);
		CAN_CHOOSE_LIST.add(17);
		CAN_CHOOSE_LIST.add(104);

		CAN_CHOOSE_BEST_LIST.add(0);
		CAN_CHOOSE_BEST_LIST.add(1);
		CAN_CHOOSE_BEST_LIST.add(2);
		CAN_CHOOSE_BEST_LIST.add(5);
		CAN_CHOOSE_BEST_LIST.add(5);
		CAN_CHOOSE_BEST_LIST.add(3);
		CAN_CHOOSE_BEST_LIST.add(10);

		CAN_COLLECT_LIST.add(0);
		CAN_COLLECT_LIST.add(1);
		CAN_COLLECT_LIST.add(2);
		CAN_COLLECT_LIST.add(5);
		CAN_COLLECT_LIST.add(5);
		CAN_COLLECT_LIST.add(3);
		CAN_COLLECT_LIST.add(8);
		CAN_COLLECT_LIST.add(15);

		// Created as the last step of class initialisation, so the lists above are already filled
		// when getInstance first returns it.
		instance = new IMEditModeManager();
	}

	private IMEditModeManager() {
	}

	public static IMEditModeManager getInstance() {
		return instance;
	}

	/**
	 * Selection state keyed by local database id. Entries set to true are what getAllData returns
	 * and what notifyAllObservers counts, and deselected entries stay in the map as false.
	 */
	private HashMap<Long, Boolean> map = new HashMap<Long, Boolean>();
	/**
	 * The same selection state keyed by imId, written together with map so either key can be used
	 * for lookups.
	 */
	private HashMap<Long, Boolean> imIdMap = new HashMap<Long, Boolean>();
	/**
	 * Messages queued for forwarding, unique by getId. The collect checks also run over this
	 * queue.
	 */
	private ArrayList<IM> transmitList = new ArrayList<IM>();
	/**
	 * Messages queued to be marked best, unique by getImId.
	 */
	private ArrayList<IM> bestImList = new ArrayList<IM>();

	private boolean shouldTransmit = false;

	private boolean transmitOneByOne = true;

	/**
	 * 设置这个属性，代表转发的时候所有消息是否可以同时转发，不受控制
	 */
	private boolean canTransmitAll = false;

	/**
	 * Clears only the selection maps and does not notify observers. The forwarding and best queues
	 * and their flags are left as they are.
	 */
	public void clear() {
		map.clear();
		imIdMap.clear();
	}

	/**
	 * Also puts transmitOneByOne and canTransmitAll back to their initial values, so the next
	 * forwarding session starts from the defaults.
	 */
	public void clearTransmitList() {
		transmitList.clear();
		transmitOneByOne = true;
		canTransmitAll = false;
	}

	public boolean isCanTransmitAll() {
		return canTransmitAll;
	}

	public void setCanTransmitAll(boolean canTransmitAll) {
		this.canTransmitAll = canTransmitAll;
	}

	public void clearBestImList() {
		bestImList.clear();
	}

	public boolean isTransmitOneByOne() {
		return transmitOneByOne;
	}

	public void setTransmitOneByOne(boolean transmitOneByOne) {
		this.transmitOneByOne = transmitOneByOne;
	}

	public int getCurrentArrayCount() {
		return transmitList.size();
	}

	public int getCurrentBestImArrayCount() {
		return bestImList.size();
	}

	/**
	 * Type 99 is rejected first, then a zero imId, and only after that is the file type checked.
	 */
	public boolean canChooseBest(IM im) {
		int fileType = im.getFileType();
		if (im.getType() == 99)
			return false;
		if (im.getImId() == 0) {
			return false;
		}
		return CAN_CHOOSE_BEST_LIST.contains(fileType) ? true : false;
	}

	/**
	 * When canTransmitAll is set, every message except type 99 passes, whatever its file type.
	 */
	public boolean canTransmit(IM im) {
		int fileType = im.getFileType();
		if (im.getType() == 99)
			return false;
		return (canTransmitAll || CAN_TRANSMIT_LIST.contains(fileType)) ? true
				: false;
	}

	public boolean canChoose(IM im) {
		int fileType = im.getFileType();
		if (im.getType() == 99)
			return false;
		return CAN_CHOOSE_LIST.contains(fileType) ? true : false;
	}

	public boolean canCollect(IM im) {
		int fileType = im.getFileType();
		if (im.getType() == 99)
			return false;
		return CAN_COLLECT_LIST.contains(fileType) ? true : false;
	}

	/**
	 * Writes both maps without reading the previous state, then notifies observers with the new
	 * count.
	 */
	public void addIMSelectionState(long imDbId, long imId, boolean selection) {
		map.put(imDbId, selection);
		imIdMap.put(imId, selection);
		notifyAllObservers();
	}

	/**
	 * Toggles a selection and returns the new state. When imDbId is 0, the current state is read
	 * from imIdMap by imId; otherwise it is read from map by imDbId. Both maps are then written.
	 * Example: a first call with (7, 42) finds nothing, stores true under 7 and 42, and returns
	 * true. A second call reads true, then stores and returns false.
	 */
	public boolean changeIMSelectionState(long imDbId, long imId) {
		boolean result = false;
		// imDbId 为0时改用 imId 查找选中状态
		long index = imDbId == 0 ? imId : imDbId;
		if ((imDbId == 0 ? imIdMap : map).get(index) == null) {
			map.put(imDbId, true);
			imIdMap.put(imId, true);
			result = true;
		} else {
			Boolean select = (imDbId == 0 ? imIdMap : map).get(index);
			map.put(imDbId, !select);
			imIdMap.put(imId, !select);
			result = !select;
		}
		notifyAllObservers();
		return result;
	}

	/**
	 * The same toggle, except the current state is always read from imIdMap by imId.
	 */
	public boolean changeIMSelectionStateKeyImId(long imDbId, long imId) {
		boolean result = false;
		if (imIdMap.get(imId) == null) {
			map.put(imDbId, true);
			imIdMap.put(imId, true);
			result = true;
		} else {
			Boolean select = imIdMap.get(imId);
			map.put(imDbId, !select);
			imIdMap.put(imId, !select);
			result = !select;
		}
		notifyAllObservers();
		return result;
	}

	public boolean isIMSelect(long imDbId) {
		if (map.get(imDbId) == null)
			return false;
		else
			return map.get(imDbId);
	}

	public boolean isIMIdSelect(long imId) {
		if (imIdMap.get(imId) == null)
			return false;
		else
			return imIdMap.get(imId);
	}

	/**
	 * Returns the database ids stored as true, in HashMap iteration order, which is not the order
	 * in which they were selected.
	 */
	public ArrayList<Long> getAllData() {
		ArrayList<Long> dataList = new ArrayList<Long>();
		Iterator<Map.Entry<Long, Boolean>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				dataList.add(entry.getKey());
			}
		}
		return dataList;
	}

	public ArrayList<Long> getAllImIdData() {
		ArrayList<Long> dataList = new ArrayList<Long>();
		Iterator<Map.Entry<Long, Boolean>> iterator = imIdMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				dataList.add(entry.getKey());
			}
		}
		return dataList;
	}

	public void setTransmitFlag(boolean value) {
		shouldTransmit = value;
	}

	public boolean shouldTransmit() {
		return shouldTransmit;
	}

	/**
	 * A message whose getId is already queued is ignored, so the same message is never queued
	 * twice.
	 */
	public void pushIMNodeAboutToTransmit(IM im) {
		for (int i = 0; i < transmitList.size(); i++) {
			IM node = transmitList.get(i);
			if (node.getId() == im.getId()) {
				return;
			}
		}
		transmitList.add(im);
	}

	public void removeIMNodeAboutToTransmit(IM im) {
		for (int i = 0; i < transmitList.size(); i++) {
			IM node = transmitList.get(i);
			if (node.getId() == im.getId()) {
				transmitList.remove(i);
				break;
			}
		}
	}

	/**
	 * Duplicates here are found by getImId, not by getId as in the forwarding queue.
	 */
	public void pushIMNodeAboutToBestIm(IM im) {
		for (int i = 0; i < bestImList.size(); i++) {
			IM node = bestImList.get(i);
			if (node.getImId() == im.getImId()) {
				return;
			}
		}
		bestImList.add(im);
	}

	public void removeIMNodeAboutToBestIm(IM im) {
		for (int i = 0; i < bestImList.size(); i++) {
			IM node = bestImList.get(i);
			if (node.getImId() == im.getImId()) {
				bestImList.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns the live list, so any change the caller makes alters this queue.
	 */
	public ArrayList<IM> getBestImList() {
		return bestImList;
	}

	/**
	 * Takes from the head, so after sortTransmitArray messages come out in ascending id order.
	 * Returns null once the queue is empty.
	 */
	public IM moveToNext() {
		if (transmitList.size() == 0) {
			return null;
		}
		IM im = transmitList.remove(0);
		return im;
	}

	/**
	 * Returns true as soon as any queued message fails canTransmit. An empty queue gives false.
	 */
	public boolean hasNonTransmittedIM() {
		if (transmitList == null)
			return false;
		for (int i = 0; i < transmitList.size(); i++) {
			IM im = transmitList.get(i);
			if (!canTransmit(im))
				return true;
		}
		return false;
	}

	public boolean hasNonCollectedIM() {
		if (transmitList == null)
			return false;
		for (int i = 0; i < transmitList.size(); i++) {
			IM im = transmitList.get(i);
			if (!canCollect(im))
				return true;
		}
		return false;
	}

	public ArrayList<IM> getTransmitList() {
		return transmitList;
	}

	/**
	 * Builds a new list of the queued messages that pass canTransmit, keeping queue order. The
	 * queue itself is left unchanged.
	 */
	public ArrayList<IM> getTransmitListRemoveCannotTransmit() {
		ArrayList<IM> resultList = new ArrayList<IM>();
		for (int i = 0; i < transmitList.size(); i++) {
			IM im = transmitList.get(i);
			if (canTransmit(im))
				resultList.add(im);
		}
		return resultList;
	}

	public ArrayList<IM> getTransmitListRemoveCannotCollect() {
		ArrayList<IM> resultList = new ArrayList<IM>();
		for (int i = 0; i < transmitList.size(); i++) {
			IM im = transmitList.get(i);
			if (canCollect(im))
				resultList.add(im);
		}
		return resultList;
	}

	/**
	 * Rewrites each queued message as a new outgoing message from the current account to receiver
	 * in imGroup: the date is set to now, and status, type and topic are set to 0. The thread id
	 * is set last, so getOrCreateThreadId receives the message with its new fields. The queue is
	 * then sorted by id.
	 */
	public void resetupIMValue(Context context, long receiver, long imGroup) {
		for (int i = 0; i < transmitList.size(); i++) {
			IM im = transmitList.get(i);
			im.setDate(System.currentTimeMillis());
			im.setStatus(0);
			im.setAccountId(LXApplication.getInstance().getAccountId());
			im.setFromAccount(LXApplication.getInstance().getAccountId());
			im.setToAccount(receiver);
			im.setImGroupId(imGroup);
			im.setTopicId(0L);
			im.setType(0);
			im.setGroupId(IMConstantsType.getOrCreateThreadId(context, im,
					0));
		}
		sortTransmitArray();
	}

	/**
	 * Only records the forwarding target on each message, leaving sender, date and status as they
	 * were, then sorts by id.
	 */
	public void resetupIMValueForTransTogether(Context context, long receiver,
			long imGroup) {
		for (int i = 0; i < transmitList.size(); i++) {
			IM im = transmitList.get(i);
			im.setTransmitTargetImGroupId(imGroup);
			im.setTransmitTargetAccountId(receiver);
		}
		sortTransmitArray();
	}

	/**
	 * Selection sort by getId, ascending, done in place. For each position i it finds the smallest
	 * id from i onward, removes that element and reinserts it at i. Example: for ids [5, 2, 9], at
	 * i = 0 the 2 moves to the front, giving [2, 5, 9]; at i = 1 the 5 is already in place.
	 */
	private void sortTransmitArray() {
		if (transmitList == null || transmitList.isEmpty())
			return;
		for (int i = 0; i < transmitList.size() - 1; i++) {
			int k = transmitList.size() - 1;
			long id = Integer.MAX_VALUE;
			for (int j = i; j < transmitList.size(); j++) {
				IM im = transmitList.get(j);
				if (im.getId() < id) {
					id = im.getId();
					k = j;
				}
			}
			IM im = transmitList.remove(k);
			transmitList.add(i, im);
		}
	}

	/**
	 * Removing first means the observer ends up registered once, whether or not it was already
	 * present. A null observer is ignored.
	 */
	public void registObserver(Observer observer) {
		if (observer == null) {
			return;
		}
		deleteObserver(observer);
		addObserver(observer);
	}

	public void unregistObserver(Observer observer) {
		if (observer == null) {
			return;
		}
		deleteObserver(observer);
	}

	/**
	 * Does nothing when no observer is registered. setChanged is needed because
	 * Observable.notifyObservers only delivers once the changed flag is set. The argument is the
	 * number of database ids stored as true; for example, 3 selected entries and 1 deselected
	 * entry give 3.
	 */
	public void notifyAllObservers() {
		if (countObservers() == 0) {
			return;
		}
		setChanged();
		int count = 0;
		Iterator<Map.Entry<Long, Boolean>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Boolean> entry = iterator.next();
			if (entry.getValue()) {
				count++;
			}
		}
		notifyObservers(count);
	}

}
