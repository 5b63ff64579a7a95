/*
 * Names the columns of the t_im chat table and gives its content-provider URI, MIME types and
 * default sort order. These constants are used when reading and writing chat rows through a
 * ContentResolver.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanterel.instantgame.R;

/**
 * 聊天的字段
 * 
 * 
 */
public class IMColum implements BaseColumns {
	/**
	 * Holds the same "_id" value as BaseColumns._ID, which this class also inherits, so either
	 * name works in queries.
	 */
	public static final String ID="_id";
	public static final String FROMACCOUNTID = "fromaccountid";
	public static final String FROMACCOUNTNAME = "fromAccountName";
	public static final String TOACCCOUNTID = "toacccountid";
	public static final String IMID = "imid";
	public static final String IMGROUPID = "imgroupid";
	public static final String IMROOMID = "imroomid";
	public static final String GROUPID = "groupid";

	public static final String SRC_ROOM_ID = "srcRoomId";
	public static final String ROOM_TYPE = "roomType";

	public static final String ACCOUNTID = "accountid";
	/**
	 * 真实的discuss群id
	 */
	public static final String DISCUSS_ID = "discussId";
	public static final String FROMACCOUNTLOGO = "fromAccountLogo";
	public static final String DATE = "date";
	public static final String FROMACCOUNTGENDER = "fromAccountGender";
	public static final String MSG = "msg";
	public static final String FILENAME = "filename";
	public static final String FILETIME = "filetime";
	public static final String FILETYPE = "filetype";
	public static final String STATUS = "status";
	/**
	 * 每条im对应的扩展字段封装存在extJson
	 */
	public static final String EXT_JSON = "extJson";
	public static final String EXT_1 = "ext_1";
	public static final String EXT_2 = "ext_2";
	public static final String EXT_3 = "ext_3";

	public static final String MTYPE = "mtype";
	public static final String SHAREURLS = "shareurls";
	// 文件长度
	public static final String FILESIZE = "filesize";
	// 文件路径
	public static final String FILEPATH = "filepath";
	// 文件的缩略图
	public static final String FILEIMAGEPATH = "fileimagepath";

	public static final String FILELOCALPATH = "filelocalpath";
	public static final String TYPE = "type";

	public static final String ORGANIZATIONID = "organizationId";

	public static final String TABLE_NAME = "t_im";
	/**
	 * MIME types for a set of t_im rows and for a single row, following the vnd.android.cursor dir
	 * and item convention.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.tdroid.im";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.tdroid.im";

	public static Uri getContentUri(Context context) {
		return Uri.parse("content://" + context.getResources().getString(R.string.authorities_im) + "/" + TABLE_NAME);
	}

	/**
	 * Orders rows by _id descending, so the largest id comes first.
	 */
	public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " DESC";

	public static final String FROMACCOUNTREALNAME="fromAccountRealName";
}
