/*
 * Reads and writes a device's tb_device row by _gid. Each write opens a DbHelper, runs one update
 * and closes it again, so no connection is held between calls.
 */
package com.taltalia.bell.db;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * A device's custom code and versions, kept in its tb_device row (found by "_gid").
 */
public class CustomCodeStore {

    /**
     * The code in the device's "_reserve1", or null when there is none.
     */
    public static String getCustomCode(HashMap<String, Object> params) {
        Object code = params.get("_reserve1");
        // An empty string counts as a missing code, so callers only need a null check.
        return code == null || TextUtils.isEmpty(code.toString()) ? null : code.toString();
    }

    public static void saveCustomCode(Context context, HashMap<String, Object> params, String code) {
        update(context, "update tb_device set _reserve1=? where _gid=?", code, params.get("_gid"));
    }

    public static HashMap<String, Object> getDevInfo(Context context, String gid) {
        DbHelper db = new DbHelper(context);
        // When several rows share one gid, the first one found is returned.
        HashMap<String, Object> devInfo = db.queryOne("select * from tb_device where _gid=?", new String[]{gid});
        db.close();
        return devInfo;
    }

    /**
     * Stored as "current,latest".
     */
    public static void saveVersion(Context context, HashMap<String, Object> devInfo, String current, String latest) {
        // Current 10000 and latest 10002 are stored as "10000,10002".
        update(context, "update tb_device set _version=? where _gid=?", current + "," + latest, devInfo.get("_gid"));
    }

    private static void update(Context context, String sql, Object value, Object gid) {
        DbHelper db = new DbHelper(context);
        // The gid is bound as text, so a null gid becomes "null" and updates no row unless a row
        // has that literal _gid.
        db.execute(sql, new Object[]{value, String.valueOf(gid)});
        db.close();
    }
}
