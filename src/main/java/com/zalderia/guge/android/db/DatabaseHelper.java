/*
 * Creates and opens the app's local SQLite database "gugeDB.db" at schema version 1 through
 * SQLiteOpenHelper. onCreate builds five tables the first time the file is opened. onUpgrade only
 * logs the two version numbers, so it changes no schema.
 */
package com.zalderia.guge.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Function:  SQL脚本文件  数据库创建
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Public so other code can refer to the database file name; the constructor appends it to the
     * app's files directory path.
     */
    public static final String dbName = "gugeDB.db"; // 数据库名称
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade, which here only
     * logs, so existing tables stay as they are.
     */
    private static final int version = 1; // 数据库版本

    /**
     * The helper opens or creates the file lazily, on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    public DatabaseHelper(Context context) {
        // 指定数据库文件路径名称为dbName
        super(context, context.getFilesDir().getAbsolutePath() + dbName, null,
                version);
    }

    /**
     * Like the other statements, this one uses "if not exists", so running it against a database
     * that already has the table does nothing.
     */
    static final String MY_SELECT_STKCODE = "create table if not exists select_stock(id interger primary key,stkcode varchar(255),stkname varchar(255))";

    /**
     * Every column is varchar text, including prices, dates and status flags, so readers must
     * parse numbers and times themselves.
     */
    private static final String RECOMMENDED_STOCK_RECORD_SQL = "create table if not exists recommended_stock_record(id interger primary key,date varchar(255),userid varchar(255),recomid varchar(255),itrecom varchar(255)," +
            "recomdate varchar(255),stkcode varchar(255),stkname varchar(255)," +
            "analystid varchar(255),analystname varchar(255),doctime varchar(255)," +
            "title varchar(255),mktcode varchar(255),brokerid varchar(255),brokername varchar(255)," +
            "bigtype varchar(255),docid varchar(255),objid varchar(255),targetprice varchar(255)," +
            "accesstime varchar(255),closeprice varchar(255),increasetarget varchar(255),oldstkcode varchar(255)," +
            "oldstkname varchar(255),maxtradedate varchar(255),increaseprice varchar(255),olddoctime varchar(255)," +
            "currenttime varchar(255),attentionstatus varchar(255),historyrecm varchar(255),historyincrease varchar(255))";
    static final String CRASH_LOG_TABLE_SQL = "create table if not exists crash_info(" +
            " id long key, filename varchar(255), createtime varchar(255), isupload varchar(255))";
    static final String CREATE_DOWNLOADING_TABLE_SQL = "create table if not exists downloading_info(" +
            " id interger primary key, objid varchar(255), docid varchar(255),"
            + " name varchar(255), contentsize varchar(255), createtime varchar(255), updatetime varchar(255),"
            + " pagenum varchar(255), sync varchar(255), isdownloading varchar(255), isread varchar(255))";
    static final String CREATE_NEWS_INFO = "create table if not exists news_info(" +
            "id interger primary key,number varchar(255),pushType varchar(255),createTime varchar(255)," +
            "message varchar(255),title varchar(255),url varchar(255))";

    /**
     * Runs once, when the database file has no tables yet. Each statement creates an independent
     * table, so the order of the execSQL calls does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        db.execSQL(RECOMMENDED_STOCK_RECORD_SQL);
        db.execSQL(CRASH_LOG_TABLE_SQL);
        db.execSQL(MY_SELECT_STKCODE);
        db.execSQL(CREATE_DOWNLOADING_TABLE_SQL);
        db.execSQL(CREATE_NEWS_INFO);
    }

    /**
     * Both versions go to logcat. No table is dropped or altered, and the stored data keeps its
     * old layout.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级数据库时使用
        Log.d("Version", "oldVersion=" + oldVersion + ",newVersion" + newVersion);
    }
}
