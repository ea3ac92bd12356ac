/*
 * Room implementation of StudentMainDbDao over one RoomDatabase. Each write runs in its own
 * transaction. Inserts go through an EntityInsertionAdapter that binds all eighteen columns, while
 * delete and rename reuse SharedSQLiteStatement objects that are acquired, bound, executed and
 * released in finally. Both read methods build a RoomSQLiteQuery, read the cursor, and close the
 * cursor and release the query in finally. The SQL text and placeholder order here must stay in
 * step with StudentMainDbHelper's fields.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentMainDbDao_Impl implements StudentMainDbDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStudentMainDbHelper;

  // Shared statements are compiled once and reused. acquire hands out the cached statement when it
  // is free, so every acquire needs a matching release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStudentMainDb;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStudentName;

  public StudentMainDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudentMainDbHelper = new EntityInsertionAdapter<StudentMainDbHelper>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a key of 0, the value a new StudentMainDbHelper carries, into NULL so
        // that SQLite assigns the next row id. A nonzero key is inserted as given, and if that key
        // already exists, OR ABORT makes the insert fail with an exception.
        return "INSERT OR ABORT INTO `StudentMainDbHelper`(`key`,`year`,`month`,`day`,`hour`,`minute`,`cycle_count`,`using_minute`,`using_sec`,`student_name`,`device_name`,`manikin`,`manikin_name`,`manikin_age`,`main_score`,`compress_main_score`,`breath_main_score`,`hand_off_time_main_score`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudentMainDbHelper value) {
        // Placeholder indexes follow the column list above one to one: key is 1 and
        // hand_off_time_main_score is 18.
        stmt.bindLong(1, value.key);
        stmt.bindLong(2, value.year);
        stmt.bindLong(3, value.month);
        stmt.bindLong(4, value.day);
        stmt.bindLong(5, value.hour);
        stmt.bindLong(6, value.minute);
        stmt.bindLong(7, value.cycle_count);
        stmt.bindLong(8, value.using_minute);
        stmt.bindLong(9, value.using_sec);
        // Nullable string fields bind SQL NULL when the field is null, since bindString does not
        // accept null.
        if (value.student_name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.student_name);
        }
        if (value.device_name == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.device_name);
        }
        stmt.bindLong(12, value.manikin);
        if (value.manikin_name == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.manikin_name);
        }
        if (value.manikin_age == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.manikin_age);
        }
        stmt.bindLong(15, value.main_score);
        stmt.bindLong(16, value.compress_main_score);
        stmt.bindLong(17, value.breath_main_score);
        stmt.bindLong(18, value.hand_off_time_main_score);
      }
    };
    this.__preparedStmtOfDeleteStudentMainDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StudentMainDbHelper WHERE `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStudentName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE StudentMainDbHelper SET student_name=? WHERE `key` = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertStudentMainDb(StudentMainDbHelper studentBpas) {
    // The insert and its commit share one transaction. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the new row's id, which for an autoGenerate integer key is also the key value.
      long _result = __insertionAdapterOfStudentMainDbHelper.insertAndReturnId(studentBpas);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStudentMainDb(int key) {
    // Acquired before the transaction and released in finally after it ends, so the cached
    // statement goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStudentMainDb.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, key);
      // Deleting a key that does not exist changes no rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStudentMainDb.release(_stmt);
    }
  }

  @Override
  public void updateStudentName(int key, String student_name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStudentName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The name binds to placeholder 1 and the key to placeholder 2 because that is their order
      // in the UPDATE text, the reverse of the method's parameters. A null name stores NULL.
      if (student_name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, student_name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, key);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStudentName.release(_stmt);
    }
  }

  @Override
  public List<StudentMainDbHelper> getAllStudentMainDb() {
    final String _sql = "SELECT * FROM StudentMainDbHelper ORDER BY `key` DESC";
    // The query takes no arguments, so the pooled query is acquired with 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
      final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
      final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
      final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
      final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
      final int _cursorIndexOfCycleCount = _cursor.getColumnIndexOrThrow("cycle_count");
      final int _cursorIndexOfUsingMinute = _cursor.getColumnIndexOrThrow("using_minute");
      final int _cursorIndexOfUsingSec = _cursor.getColumnIndexOrThrow("using_sec");
      final int _cursorIndexOfStudentName = _cursor.getColumnIndexOrThrow("student_name");
      final int _cursorIndexOfDeviceName = _cursor.getColumnIndexOrThrow("device_name");
      final int _cursorIndexOfManikin = _cursor.getColumnIndexOrThrow("manikin");
      final int _cursorIndexOfManikinName = _cursor.getColumnIndexOrThrow("manikin_name");
      final int _cursorIndexOfManikinAge = _cursor.getColumnIndexOrThrow("manikin_age");
      final int _cursorIndexOfMainScore = _cursor.getColumnIndexOrThrow("main_score");
      final int _cursorIndexOfCompressMainScore = _cursor.getColumnIndexOrThrow("compress_main_score");
      final int _cursorIndexOfBreathMainScore = _cursor.getColumnIndexOrThrow("breath_main_score");
      final int _cursorIndexOfHandOffTimeMainScore = _cursor.getColumnIndexOrThrow("hand_off_time_main_score");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<StudentMainDbHelper> _result = new ArrayList<StudentMainDbHelper>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StudentMainDbHelper _item;
        final int _tmpYear;
        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        final int _tmpMonth;
        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final int _tmpHour;
        _tmpHour = _cursor.getInt(_cursorIndexOfHour);
        final int _tmpMinute;
        _tmpMinute = _cursor.getInt(_cursorIndexOfMinute);
        final int _tmpCycle_count;
        _tmpCycle_count = _cursor.getInt(_cursorIndexOfCycleCount);
        final int _tmpUsing_minute;
        _tmpUsing_minute = _cursor.getInt(_cursorIndexOfUsingMinute);
        final int _tmpUsing_sec;
        _tmpUsing_sec = _cursor.getInt(_cursorIndexOfUsingSec);
        final String _tmpStudent_name;
        _tmpStudent_name = _cursor.getString(_cursorIndexOfStudentName);
        final String _tmpDevice_name;
        _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
        final int _tmpManikin;
        _tmpManikin = _cursor.getInt(_cursorIndexOfManikin);
        final String _tmpManikin_name;
        _tmpManikin_name = _cursor.getString(_cursorIndexOfManikinName);
        final String _tmpManikin_age;
        _tmpManikin_age = _cursor.getString(_cursorIndexOfManikinAge);
        final int _tmpMain_score;
        _tmpMain_score = _cursor.getInt(_cursorIndexOfMainScore);
        final int _tmpCompress_main_score;
        _tmpCompress_main_score = _cursor.getInt(_cursorIndexOfCompressMainScore);
        final int _tmpBreath_main_score;
        _tmpBreath_main_score = _cursor.getInt(_cursorIndexOfBreathMainScore);
        final int _tmpHand_off_time_main_score;
        _tmpHand_off_time_main_score = _cursor.getInt(_cursorIndexOfHandOffTimeMainScore);
        // key is not a constructor parameter, so it is read last and assigned to the public field
        // after the object is built.
        _item = new StudentMainDbHelper(_tmpYear,_tmpMonth,_tmpDay,_tmpHour,_tmpMinute,_tmpCycle_count,_tmpUsing_minute,_tmpUsing_sec,_tmpStudent_name,_tmpDevice_name,_tmpManikin,_tmpManikin_name,_tmpManikin_age,_tmpMain_score,_tmpCompress_main_score,_tmpBreath_main_score,_tmpHand_off_time_main_score);
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        _item.key = _tmpKey;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on exception alike, so the cursor is closed and the pooled query
      // returned in both cases.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLastInsertDataId() {
    // LAST_INSERT_ROWID reports the row id of the latest successful insert on the connection that
    // runs this query, or 0 if that connection has inserted nothing.
    final String _sql = "SELECT LAST_INSERT_ROWID()";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // A single-row result is expected. If the cursor were empty the method falls back to 0, the
      // same value SQLite gives when nothing was inserted.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
