/*
 * Opens the SQLite file os_game_order.db and creates its order_info table on first use.
 */
package com.jaltano.bnsmallsdk.database.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Google订单数据库
 */

public class GoogleDBOpenHelper extends SQLiteOpenHelper {
    private static int VERSION = 1;
    public static String DBNAME = "os_game_order.db";

    public GoogleDBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is declared VARCHAR, so SQLite stores even status, number and time as text.
        // GooglePersonService converts them back with getInt and getLong when reading.
        db.execSQL("CREATE TABLE order_info( status VARCHAR(100) NULL, user_id varchar(100) NULL, order_id varchar(100) NULL, notify_url varchar(100) NULL, number VARCHAR(100) NULL, skuId VARCHAR(100) NULL, googleOrder VARCHAR(100) NULL, googleToken VARCHAR(100) NULL, packageName VARCHAR(100) NULL, time VARCHAR(100) NULL" + "" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
