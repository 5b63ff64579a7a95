/*
 * Creates and migrates the local SQLite schema for chat: t_im holds messages and t_im_conversation
 * holds one row per conversation. A fresh database gets the full current schema from
 * onCreateByParent. An existing one is brought forward by onUpgradeByParent, which walks version
 * by version and runs the step, if there is one, for each version it leaves. Each
 * upgrateFromVersionN method is one such step and expects the tables to be exactly at version N,
 * since adding a column that already exists fails.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import basic.common.log.LoggerUtil;
import basic.common.sqlite.AbsDBManager;

public class IMDBManager extends AbsDBManager {

    private static final String TAG = "IM数据库";

    public IMDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    /**
     * Opens the named database at IMDBManager.dbVersion.
     */
    public IMDBManager(Context context, String dBName) {
        this(context, dBName, null, IMDBManager.dbVersion);
    }

    public IMDBManager(Context context, String dBName, int version) {
        this(context, dBName, null, IMDBManager.dbVersion);
    }

    /**
     * Both creates use IF NOT EXISTS, so running this on a database that already has the tables
     * leaves them as they are. The column lists already include every column the upgrade steps
     * add, so a new install never needs those steps.
     */
    @Override
    public void onCreateByParent(SQLiteDatabase db) {
        LoggerUtil.d(TAG, "建表_IM");
        String sqlIM = "create table IF NOT EXISTS t_im( _id  integer primary key autoincrement, " +
                "msg text , " +
                "accountid varchar , " +
                "imid integer , " +
                "date varchar , " +
                "type integer , " +
                "groupid varchar , " +
                "imgroupid varchar , " +
                "fromaccountid varchar , " +
                "fromAccountName varchar , " +
                "fromAccountRealName varchar , " +
                "fromAccountGender integer , " +
                "fromAccountLogo varchar , " +
                "toacccountid varchar , " +
                "status  integer ," +
                "filetype integer ," +
                "filepath varchar ," +
                "filelocalpath varchar ," +
                "filename varchar, " +
                "filesize varchar, " +
                "fileimagepath varchar ," +
                "shareurls varchar ," +
                "ext_1 varchar ," +
                "ext_2 varchar ," +
                "ext_3 varchar ," +
                "mtype varchar ," +
                "organizationId varchar ," +
                "roomType integer ," +
                "extJson varchar ," +
                "discussId varchar ," +
                "srcRoomId varchar ," +
                "filetime integer );";
        db.execSQL(sqlIM);
        // type_1 to type_3 default to 0, so rows inserted without them read as 0.
        String sql = "create table IF NOT EXISTS t_im_conversation( _id integer primary key autoincrement, " +
                "msg text , " +
                "accountid varchar , " +
                " createtime varchar , " +
                "latesttime varchar , " +
                "type integer , " +
                "type_1 integer default 0," +//1-置顶会话
                "type_2 integer default 0," +//2-屏蔽通知
                "type_3 integer default 0," +//3-不显示通知入口
                "imgroupid varchar , " +
                "newmsgcount integer , " +//自己
                "groupid varchar , " +
                "status  integer , " +
                "rids varchar  ," +
                "groupname text , " +
                "imgroupnum integer, " +
                "ext_1 varchar , " +
                "ext_2 varchar , " +
                "ext_3 varchar , " +
                "version bigint default 0, " +
                "newmsgcount_concern int default 0, " +//别人的
                "mtype varchar ," +
                "organizationId varchar ," +
                "roomType integer ," +
                "imgrouptype integer ," +
                "extJson varchar ," +
                "imgroupname text );";

        db.execSQL(sql);
    }

    @Override
    public void onUpgradeByParent(SQLiteDatabase db, int oldVersion, int newVersion) {


        LoggerUtil.d(TAG, "数据库更新！ 旧版本号 - " + oldVersion + ", 新版本号 - " + newVersion);

        try {
            // A downgrade is not migrated: both tables are dropped, losing their rows, and rebuilt
            // with the current schema.
            if (oldVersion > newVersion) {
                db.execSQL("DROP TABLE IF EXISTS t_im_conversation");
                db.execSQL("DROP TABLE IF EXISTS t_im");
                onCreateByParent(db);
            } else {

                // Each pass handles the move from oldVersion to oldVersion + 1. For example, going
                // from 18 to 22 runs the steps for 18, 19 and 21, and version 20 has no step. The
                // steps run in ascending order, which matters because step 21 updates the type_1
                // column that step 19 adds.
                for (; oldVersion < newVersion; oldVersion++) {
                    if (oldVersion == 2) {
                        upgrateFromVersion2(db);
                    }

                    if (oldVersion == 4) {
                        upgrateFromVersion4(db);
                    }
                    if (oldVersion == 5) {
                        upgrateFromVersion5(db);
                    }

                    if (oldVersion == 6) {
                        upgrateFromVersion6(db);
                    }

                    if (oldVersion == 7) {
                        upgrateFromVersion7(db);
                    }

                    if (oldVersion == 8) {
                        upgrateFromVersion8(db);
                    }
                    if (oldVersion == 9) {
                        upgrateFromVersion9(db);
                    }
                    if (oldVersion == 15) {
                        upgrateFromVersion15(db);
                    }
                    if (oldVersion == 18) {
                        upgrateFromVersion18(db);
                    }
                    if (oldVersion == 19) {
                        upgrateFromVersion19(db);
                    }

                    if (oldVersion == 21) {
                        upgrateFromVersion21(db);
                    }
                    if (oldVersion == 22) {
                        upgrateFromVersion22(db);
                    }
                }
            }
        } catch (SQLException e) {//捕获sql语句所抛出的异常
            // A failing statement ends the loop, so all later steps are skipped; the error is
            // logged and not rethrown.
            e.printStackTrace();
            LoggerUtil.e(TAG, "数据库更新失败！");
        }
    }

    /**
     * Like the other ADD steps, this fails if the column already exists, and the catch in
     * onUpgradeByParent turns that into a logged error.
     */
    private void upgrateFromVersion2(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im_conversation ADD extJson VARCHAR;";
        db.execSQL(sql);
    }

    private void upgrateFromVersion4(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im_conversation ADD imgrouptype INTEGER;";
        db.execSQL(sql);
    }


    private void upgrateFromVersion5(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im_conversation ADD version BIGINT DEFAULT 0;";
        db.execSQL(sql);
    }

    private void upgrateFromVersion6(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im_conversation ADD newmsgcount_concern INT DEFAULT 0;";
        db.execSQL(sql);
    }

    private void upgrateFromVersion7(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im ADD filelocalpath VARCHAR;";
        db.execSQL(sql);
    }

    /**
     * Drops t_im_conversation with all its rows and recreates it with the columns that steps 2 to
     * 6 added, but without type_1, type_2 and type_3, which steps 19 and 22 add later.
     */
    private void upgrateFromVersion8(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS t_im_conversation";
        db.execSQL(sql);
        sql = "create table IF NOT EXISTS t_im_conversation( _id integer primary key autoincrement, " +
                "msg text , " +
                "accountid varchar , " +
                " createtime varchar , " +
                "latesttime varchar , " +
                "type integer , " +
                "imgroupid varchar , " +
                "newmsgcount integer , " +//自己
                "groupid varchar , " +
                "status  integer , " +
                "rids varchar  ," +
                "groupname text , " +
                "imgroupnum integer, " +
                "ext_1 varchar , " +
                "ext_2 varchar , " +
                "ext_3 varchar , " +
                "version bigint default 0, " +
                "newmsgcount_concern int default 0, " +//别人的
                "mtype varchar ," +
                "organizationId varchar ," +
                "roomType integer ," +
                "imgrouptype integer ," +
                "extJson varchar ," +
                "imgroupname text );";
        db.execSQL(sql);
    }

    private void upgrateFromVersion9(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im ADD discussId VARCHAR;";
        db.execSQL(sql);
    }

    private void upgrateFromVersion15(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im ADD srcRoomId VARCHAR;";
        db.execSQL(sql);
    }

    private void upgrateFromVersion18(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im ADD fromAccountRealName VARCHAR;";
        db.execSQL(sql);
    }

    private void upgrateFromVersion19(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im_conversation ADD type_1 integer default 0;";
        db.execSQL(sql);
    }

    /**
     * Sets type_1 to 0 on every existing conversation row; this step changes data only, not the
     * schema.
     */
    private void upgrateFromVersion21(SQLiteDatabase db) {
        String sql = "UPDATE t_im_conversation SET type_1 = 0;";
        db.execSQL(sql);
    }


    /**
     * Two statements are needed because SQLite's ALTER TABLE adds one column at a time.
     */
    private void upgrateFromVersion22(SQLiteDatabase db) {
        String sql = "ALTER TABLE t_im_conversation ADD type_2 integer default 0;";
        db.execSQL(sql);

        sql = "ALTER TABLE t_im_conversation ADD type_3 integer default 0;";
        db.execSQL(sql);
    }
}
