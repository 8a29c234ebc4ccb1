/*
 * Keeps user info in the `user_info` table through Room, where every read and delete targets only
 * the row whose key is 'active_user'. Inserts take the entry's own key and userId, and each write
 * runs in its own transaction that is committed only if the statement succeeds. A read returns
 * that single row as an entry, or null when it is absent.
 */
package com.ixvolio.mallsdk.account;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<UserInfoEntry> insertionAdapterOfUserInfoEntry;

  private final SharedSQLiteStatement preparedStmtOfDeleteActiveUser;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfUserInfoEntry = new EntityInsertionAdapter<UserInfoEntry>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict the existing row is replaced instead of the insert failing.
        return "INSERT OR REPLACE INTO `user_info` (`key`,`userId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoEntry value) {
        // Placeholder indexes are 1-based and follow the column order in the query (1 is key, 2 is
        // userId), and null fields are bound as SQL NULL.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
      }
    };
    // The delete statement is compiled once and shared, so each acquire must be paired with a
    // release.
    this.preparedStmtOfDeleteActiveUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_info WHERE `key` = 'active_user'";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserInfoEntry userInfo) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfUserInfoEntry.insert(userInfo);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteActiveUser() {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block,
    // so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteActiveUser.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteActiveUser.release(_stmt);
    }
  }

  @Override
  public UserInfoEntry getCurrentUserInfo() {
    final String _sql = "SELECT * FROM user_info WHERE `key` = 'active_user' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final UserInfoEntry _result;
      // With LIMIT 1 at most one row comes back, and an empty table yields null, which callers
      // must handle.
      if(_cursor.moveToFirst()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result = new UserInfoEntry(_tmpKey,_tmpUserId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query object are released even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
