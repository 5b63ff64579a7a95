/*
 * Base SQLiteOpenHelper that sends table creation to onCreateByParent and every version change,
 * upgrade or downgrade, to onUpgradeByParent.
 */
package basic.common.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基类：建表、升级和降级都交给子类的 onCreateByParent / onUpgradeByParent
 */
public abstract class AbsDBManager extends SQLiteOpenHelper {

    // 当前数据库版本
    public static int dbVersion = 23;

    public AbsDBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // version goes straight to SQLiteOpenHelper and decides which hook runs; this class itself
        // never reads dbVersion.
        super(context, name, factory, version);
    }

    public abstract void onCreateByParent(SQLiteDatabase db);

    public abstract void onUpgradeByParent(SQLiteDatabase db, int oldVersion, int newVersion);

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateByParent(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgradeByParent(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade hook, so onUpgradeByParent must handle oldVersion greater
        // than newVersion. Without this override, SQLiteOpenHelper throws on a downgrade.
        onUpgradeByParent(db, oldVersion, newVersion);
    }
}
