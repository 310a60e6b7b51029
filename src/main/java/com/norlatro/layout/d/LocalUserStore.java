/*
 * SQLite store of the accounts that have logged in on this device, one row per account, with
 * account as the primary key. Recency is not a column: saveUser replaces the row, which gives it
 * the highest rowid, and each lookup orders by rowid descending with limit 1 to take the most
 * recent match. LoginService opens the store after a successful login, saves the user and closes
 * it.
 */
package com.norlatro.layout.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.norlatro.layout.bean.UserInfo;

/**
 * 本机保存的登录用户，每个账号一行，最近登录的在最后
 */

public class LocalUserStore extends SQLiteOpenHelper {
    private static final String TABLE = "users";

    public LocalUserStore(Context context) {
        // Version 1 with an empty onUpgrade, so onCreate creates the table the first time the
        // database is opened.
        super(context, "mixsdk_users.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, user_name TEXT, password TEXT, access_token TEXT, refresh_token TEXT, login_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 最近登录的用户，没有则为 null
     */
    public UserInfo getLatestUser() {
        return queryLatest(null, null);
    }

    /**
     * 最近登录且保存了密码的用户，没有则为 null
     */
    public UserInfo getSavedUser() {
        // Skips rows whose password is null or empty, so an account saved without a password is
        // passed over in favour of an older one that has a password.
        return queryLatest("password IS NOT NULL AND password != ?", new String[]{""});
    }

    /**
     * 保存登录成功的用户；password 为空时保留该账号已保存的密码
     */
    public void saveUser(UserInfo userInfo, String password) {
        // For a null or empty password, this account's stored password is looked up first, so a
        // token login keeps it. If the account has no row yet, null is stored.
        if (TextUtils.isEmpty(password)) {
            // Matches at most one row, because account is the primary key.
            UserInfo saved = queryLatest("account = ?", new String[]{userInfo.getAccount()});
            password = saved == null ? null : saved.getPassword();
        }
        ContentValues values = new ContentValues();
        values.put("account", userInfo.getAccount());
        values.put("user_name", userInfo.getUserName());
        values.put("password", password);
        values.put("access_token", userInfo.getAccessToken());
        values.put("refresh_token", userInfo.getRefreshToken());
        values.put("login_type", userInfo.getLoginType());
        // replace 删除旧行再插入，新行的 rowid 最大，即最近登录
        getWritableDatabase().replace(TABLE, null, values);
    }

    private UserInfo queryLatest(String selection, String[] selectionArgs) {
        // rowid DESC with limit "1" returns only the newest matching row, and a null selection
        // matches all rows.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "rowid DESC", "1");
        try {
            // An empty result returns null, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new UserInfo(cursor.getString(cursor.getColumnIndex("user_name")), cursor.getString(cursor.getColumnIndex("account")),
                    cursor.getString(cursor.getColumnIndex("password")), cursor.getString(cursor.getColumnIndex("access_token")),
                    cursor.getString(cursor.getColumnIndex("refresh_token")), cursor.getString(cursor.getColumnIndex("login_type")));
        } finally {
            cursor.close();
        }
    }
}
