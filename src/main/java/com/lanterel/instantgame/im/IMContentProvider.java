/*
 * Exposes two SQLite tables, t_im_conversation and t_im, through content URIs under one authority;
 * a URI names either a whole table or one row by a numeric _id appended to the path. Every
 * operation maps the URI to a table through the shared static matcher, works on the database
 * helper created in onCreate, and then notifies observers of that URI. Cursors from query register
 * their URI, so they are told to refresh when rows change. A static flag lets a caller skip the
 * notification from the next bulk insert, and the static notifyChange signals both table URIs
 * without a provider instance.
 */
package com.lanterel.instantgame.im;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import basic.common.log.LoggerUtil;
import basic.common.widget.application.LXApplication;

public class IMContentProvider extends ContentProvider {
    private static final String TAG = "IMContentProvider";
	private static final String AUTHORITY = "com.lianxi.framework.zq.im";
	// 消息表常量
	private static final int IMGROUP = 1;
	private static final int IMGROUP_ID = 2;
	/**
	 * Built once in the static block. "#" matches only a numeric segment, so a URI such as
	 * t_im/abc gets NO_MATCH and every operation throws IllegalArgumentException for it.
	 */
	private static final UriMatcher sUriMatcher;

	private IMDBManager mOpenHelper;

	private static final int IM = 3;
	private static final int IM_ID = 4;
	
	/**
	 * One-shot switch shared by all instances: a caller sets it to false, the next bulkInsert that
	 * commits skips notifyChange and sets it back to true.
	 */
	public static boolean needNotifyAfterBulkInsert = true;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AUTHORITY, "t_im_conversation",
				IMGROUP);
		sUriMatcher.addURI(AUTHORITY, "t_im_conversation"
				+ "/#", IMGROUP_ID);

		sUriMatcher.addURI(AUTHORITY, "t_im", IM);
		sUriMatcher.addURI(AUTHORITY, "t_im" + "/#", IM_ID);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; each operation calls getWritableDatabase when it runs.
		mOpenHelper = new IMDBManager(getContext(), "TIXA_DB_CALENDAR");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Chooses the table and a default order. For example, a query on .../t_im with a null or
		// empty sortOrder returns rows by "_id DESC", newest row id first.
		switch (sUriMatcher.match(uri)) {

		case IMGROUP:
		case IMGROUP_ID:
			qb.setTables("t_im_conversation");
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_id DESC";
			}
			break;
		case IM:
		case IM_ID:
			qb.setTables("t_im");
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_id DESC";
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// For row URIs, path segment 1 is the id, so t_im/42 adds "_id=42", which
		// SQLiteQueryBuilder ANDs with the caller's selection.
		switch (sUriMatcher.match(uri)) {

		case IMGROUP:
			break;
		case IMGROUP_ID:
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		case IM:
			break;
		case IM_ID:
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);

		// A cursor registered on .../t_im also hears notifications for its child URIs, such as
		// .../t_im/7 sent by insert.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {

		// Table URIs get a "dir" MIME type and row URIs an "item" type.
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
			return "vnd.android.cursor.dir/vnd.tdroid.imgroup";
		case IMGROUP_ID:
			return "vnd.android.cursor.item/vnd.tdroid.imgroup";
		case IM:
			return "vnd.android.cursor.dir/vnd.tdroid.im";
		case IM_ID:
			return "vnd.android.cursor.item/vnd.tdroid.im";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		long startTime = System.currentTimeMillis();
		String tableName;
		// Only table URIs are accepted; a row URI such as t_im/3 throws.
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
			tableName = "t_im_conversation";
			break;
		case IM:
			tableName = "t_im";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int numInserted= 0;
        // All rows go in one transaction. If any insert throws, endTransaction in finally runs
        // without setTransactionSuccessful, so no row is kept and the exception reaches the
        // caller. On success numInserted equals values.length. An empty array commits nothing,
        // returns 0 and still notifies if the flag is set.
        db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				long newID = db.insertOrThrow(tableName, null, cv);
				if (newID <= 0) {
					throw new SQLException("Failed to insert row into " + uri);
				}
			    numInserted++;
			}
            db.setTransactionSuccessful();
            if(needNotifyAfterBulkInsert){
    			getContext().getContentResolver().notifyChange(uri, null);
            }else{
            	needNotifyAfterBulkInsert = true;
            }
            LoggerUtil.i(TAG,"Bluk insert cost time: " + (System.currentTimeMillis() - startTime)+";\t tableName:"+tableName+";\t numInserted:"+numInserted);
        } finally {
        	db.endTransaction();
        }
        return numInserted;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		// Copies the caller's values, and a null argument becomes an empty set.
		ContentValues values = initialValues != null ? new ContentValues(
				initialValues) : new ContentValues();

		String tableName;
		switch (sUriMatcher.match(uri)) {
		case IMGROUP:
			tableName = "t_im_conversation";
			break;
		case IM:
			tableName = "t_im";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// A positive row id gives back the row URI: row 7 in t_im yields .../t_im/7. Any other
		// result throws SQLException.
		long rowId = db.insert(tableName, null, values);
		if (rowId > 0) {
			Uri imUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(imUri, null);
			return imUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		// Row URIs join the id with the caller's filter in parentheses. For example,
		// t_im_conversation/5 with where "unread=1" becomes "_id=5 AND (unread=1)". Observers are
		// notified even when count is 0.
		int count = 0;

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		switch (sUriMatcher.match(uri)) {

		case IMGROUP:
			count = db.delete("t_im_conversation",
					where, whereArgs);
			break;
		case IMGROUP_ID:
			String groupId = uri.getPathSegments().get(1);
			count = db.delete(
					"t_im_conversation",
					"_id"
							+ "="
							+ groupId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case IM:
			count = db.delete("t_im", where,
					whereArgs);
			break;
		case IM_ID:
			String imRowId = uri.getPathSegments().get(1);
			count = db.delete(
					"t_im",
					"_id"
							+ "="
							+ imRowId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {

		// Builds the WHERE clause the same way as delete, for example "_id=9 AND (where)" for
		// t_im/9.
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {

		case IMGROUP:
			count = db.update("t_im_conversation",
					values, where, whereArgs);
			break;

		case IMGROUP_ID:
			String groupId = uri.getPathSegments().get(1);
			count = db.update(
					"t_im_conversation",
					values,
					"_id"
							+ "="
							+ groupId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case IM:
			count = db.update("t_im", values,
					where, whereArgs);
			break;

		case IM_ID:
			String detailId = uri.getPathSegments().get(1);
			count = db.update("t_im",
					values,
					"_id"
							+ "="
							+ detailId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// updates that set ext_3 do not notify observers
		if (values.getAsInteger("ext_3") == null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	/**
	 * Sends notifications through the application's resolver to both table URIs, so observers of
	 * either table or its rows are told to refresh.
	 */
	public static void notifyChange() {
		final Uri chatUri = Uri.parse("content://com.lianxi.framework.zq.im/t_im");
		LXApplication.getInstance().getContentResolver().notifyChange(chatUri, null);
		final Uri saveUri = Uri.parse("content://com.lianxi.framework.zq.im/t_im_conversation");
		LXApplication.getInstance().getContentResolver().notifyChange(saveUri, null);
	}
}
