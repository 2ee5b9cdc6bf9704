/*
 * Reads and writes rows of the order_info table created by GoogleDBOpenHelper. Each write binds
 * its values as text through String.valueOf, so a null argument is stored or matched as the string
 * "null". checkInfo turns each row into a Map keyed by the Key constants, reading status and
 * number as int and time as long.
 */
package com.jaltano.bnsmallsdk.database.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作数据库  保存google订单
 */


public class GooglePersonService {
    public static final String ORDER_INFO = "order_info";

    private GoogleDBOpenHelper googleDbOpenHelper;


    public GooglePersonService(Context context) {
        super();
        // The database file is opened or created on the first getWritableDatabase call, not here.
        this.googleDbOpenHelper = new GoogleDBOpenHelper(context);
    }

    /**
     * 保存订单信息
     */
    public void save(int status, String user_id, String order_id, String notify_url, int number, String skuId, String googleOrder, String googleToken, String packageName, long time) {
        SQLiteDatabase db = googleDbOpenHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder();

        sql.append( "insert into order_info(status, user_id, order_id, notify_url, number, skuId, googleOrder, googleToken, packageName, time) values(");
        // The ten placeholders bind, in order, to the ten columns listed above.
        sql.append("?,?,?,?,?,?,?,?,?,?)");

        // 值以文本绑定，与原先拼接进 SQL 的写法保持一致
        db.execSQL(sql.toString(), new Object[]{
                String.valueOf(status),
                String.valueOf(user_id),
                String.valueOf(order_id),
                String.valueOf(notify_url),
                String.valueOf(number),
                String.valueOf(skuId),
                String.valueOf(googleOrder),
                String.valueOf(googleToken),
                String.valueOf(packageName),
                String.valueOf(time)});
    }


    //删除订单
    public void delete(String orderId) {
        SQLiteDatabase db = googleDbOpenHelper.getWritableDatabase();
        // Every row with that order_id is removed, not just the first.
        db.execSQL("delete from order_info where order_id = ?", new Object[]{String.valueOf(orderId)});

    }

    public void deleteToken(String token) {
        SQLiteDatabase db = googleDbOpenHelper.getWritableDatabase();
        // Every row with that googleToken is removed.
        db.execSQL("delete from order_info where googleToken = ?", new Object[]{String.valueOf(token)});
    }

    public void update(String key, String value, String whereKey, String whereValue) {
        SQLiteDatabase db = googleDbOpenHelper.getWritableDatabase();

        if (!TextUtils.isEmpty(whereKey)) {
            // key and whereKey are spliced into the SQL as column names, so they must be real
            // columns such as the Key constants; only the values are bound. An empty whereKey
            // updates every row.
            db.execSQL("update order_info set " + key + "=? where " + whereKey + "=?", new Object[]{String.valueOf(value), String.valueOf(whereValue)});
        } else {
            db.execSQL("update order_info set " + key + "=?", new Object[]{String.valueOf(value)});
        }
    }

    public List<Map<String, Object>> checkInfo(String tableName, String key, String value) {
        SQLiteDatabase db = googleDbOpenHelper.getWritableDatabase();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        cursor = db.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);

        // With an empty key the rows come newest first by rowid. With a key the filtered query has
        // no ORDER BY, so row order is not fixed. For example, key Key.ORDER_ID with value "A1"
        // returns only that order's rows.
        if (!TextUtils.isEmpty(key)) {
            cursor.close();
            cursor = db.rawQuery("select * from " + tableName + " WHERE " + key + " = ?", new String[]{String.valueOf(value)});
        }



        while (cursor.moveToNext()) {
            cursor.getColumnNames();
            Map<String, Object> item = new HashMap<String, Object>();
            // Each Key constant names a column created by GoogleDBOpenHelper, so every
            // getColumnIndex call finds its column. getInt parses the stored text, turning "0"
            // into 0.
            int status = cursor.getInt(cursor.getColumnIndex(Key.STATUS));
            String user_id = cursor.getString(cursor.getColumnIndex(Key.USER_ID));
            String order_id = cursor.getString(cursor.getColumnIndex(Key.ORDER_ID));
            String notify_url = cursor.getString(cursor.getColumnIndex(Key.NOTIFY_URL));
            int number = cursor.getInt(cursor.getColumnIndex(Key.NUMBER));
            String skuid = cursor.getString(cursor.getColumnIndex(Key.SKU_ID));
            String googleOrder = cursor.getString(cursor.getColumnIndex(Key.GOOGLE_ORDER));
            String googleToken = cursor.getString(cursor.getColumnIndex(Key.GOOGLE_TOKEN));
            String packageName = cursor.getString(cursor.getColumnIndex(Key.PACKAGE_NAME));
            long time = cursor.getLong(cursor.getColumnIndex(Key.TIME));

            item.put(Key.STATUS, status);
            item.put(Key.USER_ID, user_id);
            item.put(Key.ORDER_ID, order_id);
            item.put(Key.NOTIFY_URL, notify_url);
            item.put(Key.NUMBER, number);
            item.put(Key.SKU_ID, skuid);
            item.put(Key.GOOGLE_ORDER, googleOrder);
            item.put(Key.GOOGLE_TOKEN, googleToken);
            item.put(Key.PACKAGE_NAME, packageName);
            item.put(Key.TIME, time);

            rows.add(item);
        }
        cursor.close();
        return rows;
    }


    /**
     * These strings are the order_info column names and also the keys of each Map returned by
     * checkInfo.
     */
    public static class Key {
        public static final String STATUS = "status";
        public static final String USER_ID = "user_id";
        public static final String ORDER_ID = "order_id";
        public static final String NOTIFY_URL = "notify_url";
        public static final String NUMBER = "number";
        public static final String SKU_ID = "skuId";
        public static final String GOOGLE_ORDER = "googleOrder";
        public static final String GOOGLE_TOKEN = "googleToken";
        public static final String PACKAGE_NAME = "packageName";
        public static final String TIME = "time";
    }


}
