package ak.db;

import android.util.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's local database (one file per user, see {@link DbUtil}): key/value
 * settings (simple_data), known servers (servers), roles (role) and private settings
 * (my_private_info), and the tables of UserManager (users), GroupManager (groups), MessageManager
 * (chat_message) and DownloadFileManager (web_download_record). The managers read and write
 * them through the wrappers below.
 */
public class ChatDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "ChatDbHelper";
    private static final int DB_VERSION = 1;

    /**
     * Turns the row under the cursor into one object; rowNum counts from 0.
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int rowNum);
    }

    private static volatile ChatDbHelper instance;

    private final String username;

    private ChatDbHelper(Context context, String username) {
        super(context, DbUtil.getDatabaseName(username), null, DB_VERSION);
        this.username = username;
    }

    /**
     * Opens (creating if needed) the database of the given user and makes it the one that
     * {@link #getDataBaseHelper()} returns. A helper of another user is closed first.
     */
    public static synchronized ChatDbHelper open(Context context, String username) {
        if (instance != null) {
            if (instance.username.equals(username)) {
                return instance;
            }
            instance.close();
        }
        instance = new ChatDbHelper(context.getApplicationContext(), username);
        Log.i(TAG, "open database of " + username);
        return instance;
    }

    /**
     * The helper of the signed-in user, or null while no user database is open.
     */
    public static ChatDbHelper getDataBaseHelper() {
        return instance;
    }

    /**
     * Closes the open user database; {@link #getDataBaseHelper()} returns null until the next open.
     */
    public static synchronized void closeDataBase() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE simple_data (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE servers (server_id TEXT PRIMARY KEY, data TEXT)");
        db.execSQL("CREATE TABLE my_private_info (my_private_info_type TEXT PRIMARY KEY, my_private_info_typevalue TEXT)");
        db.execSQL("CREATE TABLE role (role_id TEXT PRIMARY KEY, name TEXT, description TEXT,"
                + " allowed_roles_ids TEXT, need_auth_roles_ids TEXT, forbidden_roles_ids TEXT,"
                + " head_shot_url TEXT, head_shot_name TEXT, head_shot_switch TEXT,"
                + " allow_create_group TEXT, allow_delete_friend TEXT, allow_delete_message TEXT,"
                + " allow_remote_destroy TEXT, share_invitation_code TEXT, allow_group_send TEXT,"
                + " allow_close_receipt TEXT, trustdevicelogin TEXT, role_send_message_limit TEXT,"
                + " role_send_message_length TEXT, role_send_message_rows TEXT,"
                + " allow_role_send_message_limit TEXT, allow_role_send_message_length TEXT,"
                + " allow_role_send_message_rows TEXT, private_info_user_visible_day INTEGER,"
                + " private_info_user_visible_day_used_for_miyun TEXT, role_force_read TEXT,"
                + " allow_use_smart_reply TEXT, allow_role_translate TEXT)");
        db.execSQL("CREATE TABLE users (name TEXT, jid TEXT, nick_name TEXT, remark_nick_name TEXT,"
                + " remark TEXT, akey_id TEXT, phone TEXT, region TEXT, gender TEXT, email TEXT,"
                + " binding_id TEXT, head_img_thumb TEXT, head_img_orignal TEXT, user_role_id TEXT,"
                + " version_code INTEGER, push_status TEXT, relation TEXT)");
        db.execSQL("CREATE TABLE groups (name TEXT, simple_name TEXT, nick_name TEXT, akey_id TEXT,"
                + " avatar_url TEXT, news TEXT, owner TEXT, version_code INTEGER, member_count INTEGER,"
                + " attention_list TEXT, ban_speak_members TEXT, speak_frequency TEXT, member_hide TEXT,"
                + " security TEXT)");
        db.execSQL("CREATE TABLE chat_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT,"
                + " with_name TEXT, type TEXT, chat_type TEXT, status TEXT, from_name TEXT, content TEXT,"
                + " dir TEXT, read_status TEXT, destroy TEXT, security TEXT, time INTEGER, timestamp INTEGER,"
                + " msg_storage TEXT, seq_no INTEGER, encrypt_ver TEXT, akey_type TEXT, attention TEXT,"
                + " at_list TEXT, reply_info TEXT, attachment TEXT, articles TEXT, share_info BLOB)");
        db.execSQL("CREATE TABLE web_download_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT,"
                + " name TEXT, local_path TEXT, current_bytes INTEGER, total_bytes INTEGER,"
                + " progress INTEGER, download_status INTEGER, unread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            int row = 0;
            while (cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor, row++));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first row's object, or null when the query returns no row.
     */
    public <T> T queryForObject(RowMapper<T> mapper, String sql, String[] args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            if (cursor.moveToFirst()) {
                return mapper.mapRow(cursor, 0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public boolean isExistsByField(String table, String field, String value) {
        Cursor cursor = getReadableDatabase().query(table, null, field + "=?", new String[]{value}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Inserts all rows in one transaction; the result holds each row's id (-1 for a failed row).
     */
    public long[] insert(String table, List<ContentValues> values) {
        SQLiteDatabase db = getWritableDatabase();
        long[] ids = new long[values.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = db.insert(table, null, values.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Updates row i with values.get(i) and whereArgs.get(i), in one transaction; returns the
     * number of rows changed.
     */
    public int update(String table, List<ContentValues> values, String whereClause, List<String[]> whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < values.size(); i++) {
                count += db.update(table, values.get(i), whereClause, whereArgs.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Deletes the rows whose field equals one of the values; returns the number deleted.
     */
    public int deleteByField(String table, String field, List<String> values) {
        if (values.isEmpty()) {
            return 0;
        }
        StringBuilder where = new StringBuilder(field).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        return getWritableDatabase().delete(table, where.toString(), values.toArray(new String[0]));
    }
}
