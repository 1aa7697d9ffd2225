/*
 * Stores, per download path, how many bytes each download thread has received, in the
 * download_temp table. The save method creates the rows, update advances them, getData reads them
 * back, and delete or deleteAll drops them. Because update only alters rows that save already
 * inserted, save must run first for a path. All methods share the one writable database opened in
 * the constructor, which stays usable until close.
 */
package com.obdera.download.multithread;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FileService {
    private DBOpenHelper helper;
    /**
     * Opened writable once in the constructor and used by every method; after close, later calls
     * act on a closed database.
     */
    private SQLiteDatabase db;

    public FileService(Context context) {
        helper = DBOpenHelper.getHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 获取每条线程已经下载的文件长度
     *
     * @param path
     * @return
     */
    public Map<Integer, Integer> getData(String path) {
        // Maps thread id to bytes done. If no rows match or the query fails, the map comes back
        // empty; a repeated thread id keeps the last row read.
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        Cursor cursor = null;
        try {
            String sql = "select threadid, downlength from download_temp where downpath=?";
            cursor = db.rawQuery(sql, new String[]{path});
            while (cursor.moveToNext()) {
                data.put(cursor.getInt(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 保存每条线程已经下载的文件长度
     *
     * @param path
     * @param map
     */
    public void save(String path, Map<Integer, Integer> map) {
        // Inserts run in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row, so a map {1=0, 2=500} yields both rows
        // or neither.
        db.beginTransaction();
        try {
            String sql = "insert into download_temp(downpath, threadid, downlength) values(?,?,?)";
            Set<Entry<Integer, Integer>> set = map.entrySet();
            for (Entry<Integer, Integer> entry : set) {
                db.execSQL(sql, new Object[]{path, entry.getKey(), entry.getValue()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 实时更新每条线程已经下载的文件长度
     *
     * @param path
     * @param pos
     */
    public void update(String path, int threadId, int pos) {
        try {
            // Matches nothing, and changes nothing, when no row exists for this path and thread;
            // errors are printed, not thrown.
            db.execSQL("update download_temp set downlength=? where downpath=? and threadid=?",
                    new Object[]{pos, path, threadId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当文件下载完成后，删除对应的下载记录
     *
     * @param path
     */
    public void delete(String path) {
        try {
            // Removes the rows of every thread for this path in one statement.
            db.execSQL("delete from download_temp where downpath=?", new Object[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有的下载记录
     */
    public void deleteAll() {
        try {
            db.execSQL("delete from download_temp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
