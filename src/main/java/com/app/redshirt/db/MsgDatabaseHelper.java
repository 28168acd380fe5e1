/*
 * Opens or creates the SQLite file hbx.db at schema version 4, and creates the message table when
 * the file is first created.
 */
package com.app.redshirt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.redshirt.utils.OtherUtils;

public class MsgDatabaseHelper extends SQLiteOpenHelper {
    Context context;
    private static final String TAG = "MsgDatabaseHelper";

    public MsgDatabaseHelper(Context context) {
        super(context, "hbx.db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER PRIMARY KEY, so SQLite fills in the row id when an insert leaves it
        // out; every other column defaults to NULL.
        String create_msg = "CREATE TABLE IF NOT EXISTS `tab_msg` "
                + "(`_id` INTEGER PRIMARY KEY ,`msgdate` varchar(20) DEFAULT NULL,"
                + "`content` varchar(2000) DEFAULT NULL,`title` varchar(18) DEFAULT NULL,"
                + "`msgtype` varchar(50) DEFAULT NULL,`ordno` varchar(30) DEFAULT NULL)";

        db.execSQL(create_msg);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Opening a file stored at a version above 4 only logs a line and leaves the tables as
        // they are.
        OtherUtils.logTestInfo(TAG, "#############数据库降级了##############：4");
    }
}
