package ak.im.loginDB;

import android.util.Log;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The login database: the settings kept across users and before sign-in (server, account,
 * switches), in the table login_data (key, value, type). Type 0 rows are the simple settings,
 * read and written like MMKV (getX / putX, each write stored at once); type 1 rows are the
 * enterprise map. Both are cached in memory after the first load.
 */
public class AppLoginDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AppLoginDBHelper";
    private static final String DB_NAME = "app_login.db";
    private static final String TABLE = "login_data";
    private static final int TYPE_SIMPLE = 0;
    private static final int TYPE_ENTERPRISE = 1;

    private static AppLoginDBHelper instance;

    private final HashMap<String, String> simpleData = new HashMap<>();
    private final HashMap<String, String> enterpriseMap = new HashMap<>();

    private AppLoginDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        load();
    }

    public static synchronized AppLoginDBHelper getDataBase(Context context) {
        if (instance == null) {
            instance = new AppLoginDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE login_data (key TEXT NOT NULL, value TEXT, type INTEGER NOT NULL, PRIMARY KEY (key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized void load() {
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (cursor.getInt(cursor.getColumnIndex("type")) == TYPE_ENTERPRISE) {
                    enterpriseMap.put(key, value);
                } else {
                    simpleData.put(key, value);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores value under key for the given type (0 simple, 1 enterprise); null removes it.
     */
    public synchronized void put(String key, String value, int type) {
        HashMap<String, String> cache = type == TYPE_ENTERPRISE ? enterpriseMap : simpleData;
        SQLiteDatabase db = getWritableDatabase();
        if (value == null) {
            db.delete(TABLE, "key=? AND type=?", new String[]{key, String.valueOf(type)});
            cache.remove(key);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("type", type);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        cache.put(key, value);
    }

    public synchronized String getString(String key, String defValue) {
        String value = simpleData.get(key);
        return value == null ? defValue : value;
    }

    public synchronized int getInt(String key, int defValue) {
        String value = simpleData.get(key);
        return value == null ? defValue : Integer.parseInt(value);
    }

    public synchronized long getLong(String key, long defValue) {
        String value = simpleData.get(key);
        return value == null ? defValue : Long.parseLong(value);
    }

    public synchronized float getFloat(String key, float defValue) {
        String value = simpleData.get(key);
        return value == null ? defValue : Float.parseFloat(value);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        String value = simpleData.get(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public AppLoginDBHelper putString(String key, String value) {
        put(key, value, TYPE_SIMPLE);
        return this;
    }

    public AppLoginDBHelper putInt(String key, int value) {
        put(key, String.valueOf(value), TYPE_SIMPLE);
        return this;
    }

    public AppLoginDBHelper putLong(String key, long value) {
        put(key, String.valueOf(value), TYPE_SIMPLE);
        return this;
    }

    public AppLoginDBHelper putFloat(String key, float value) {
        put(key, String.valueOf(value), TYPE_SIMPLE);
        return this;
    }

    public AppLoginDBHelper putBoolean(String key, boolean value) {
        put(key, String.valueOf(value), TYPE_SIMPLE);
        return this;
    }

    /**
     * Every put is already stored; returns true as SharedPreferences.Editor.commit does.
     */
    public boolean commit() {
        return true;
    }

    /**
     * Every put is already stored, so there is nothing left to write.
     */
    public void apply() {
    }

    /**
     * The simple settings (type 0), as a copy.
     */
    public synchronized Map<String, String> getAll() {
        return new HashMap<>(simpleData);
    }

    /**
     * The enterprise map (type 1). The map is the live cache: callers add to it beside put(k, v, 1).
     */
    public synchronized HashMap<String, String> getAllEnterpriseMap() {
        return enterpriseMap;
    }

    /**
     * Deletes the rows whose column field equals value (e.g. field "key").
     */
    public synchronized void deleteByField(String field, String value) {
        getWritableDatabase().delete(TABLE, field + "=?", new String[]{value});
        simpleData.clear();
        enterpriseMap.clear();
        load();
    }

    /**
     * Copies every entry of the old preferences into the simple settings.
     */
    public void importDataFromSp(SharedPreferences sp) {
        importInto(sp, TYPE_SIMPLE);
    }

    /**
     * Copies every entry of the old enterprise preferences into the enterprise map.
     */
    public void importDataFromSpEnterprise(SharedPreferences sp) {
        importInto(sp, TYPE_ENTERPRISE);
    }

    private synchronized void importInto(SharedPreferences sp, int type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
                Object v = entry.getValue();
                String value = v instanceof Set ? new JSONArray((Set<?>) v).toString() : String.valueOf(v);
                put(entry.getKey(), value, type);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void logAllData() {
        Log.d(TAG, "login data: " + simpleData.size() + " settings, " + enterpriseMap.size() + " enterprise entries");
        for (Map.Entry<String, String> entry : simpleData.entrySet()) {
            Log.d(TAG, entry.getKey() + "=" + entry.getValue());
        }
        for (Map.Entry<String, String> entry : enterpriseMap.entrySet()) {
            Log.d(TAG, "enterprise " + entry.getKey() + "=" + entry.getValue());
        }
    }
}
