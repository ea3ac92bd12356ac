/*
 * Room-backed implementation of the detail DAO. The constructor builds one insertion adapter and
 * one shared delete statement against the given RoomDatabase, and both are reused across calls.
 * Inserts and deletes each run in their own transaction. The query binds the main-data id, walks
 * the cursor and copies every column into a new StudentDetailDbbHelper, closing the cursor and
 * releasing the statement in finally.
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

/**
 * unchecked covers the raw EntityInsertionAdapter field declared below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDetailDbDao_Impl implements StudentDetailDbDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfStudentDetailDbbHelper;

  // One compiled DELETE reused across calls; every acquire must be paired with a release so the
  // statement becomes available again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStudentDetailDb;

  public StudentDetailDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStudentDetailDbbHelper = new EntityInsertionAdapter<StudentDetailDbbHelper>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a key clash makes insert throw. nullif(?, 0) turns a key of 0 into
        // NULL, the value SQLite replaces with a new rowid for an INTEGER PRIMARY KEY column. For
        // example, an object with key 0 gets a fresh key, while key 7 is stored as 7.
        return "INSERT OR ABORT INTO `StudentDetailDbbHelper`(`key`,`main_data_id`,`compress_rate`,`compress_rate_cpm`,`compress_depth`,`compress_correct_count`,`compress_total_count`,`breath_volume`,`breath_correct_count`,`breath_total_count`,`hand_off_time`,`compress_rate_array`,`compress_rate_cpm_array`,`compress_max_depth_array`,`compress_recoil_depth_array`,`breath_volume_array`,`compress_graph_array`,`breath_graph_array`,`hand_off_graph_array`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StudentDetailDbbHelper value) {
        // Bind positions 1–19 must follow the column order in the query above; key and the ten
        // counters are always bound as integers.
        stmt.bindLong(1, value.key);
        stmt.bindLong(2, value.main_data_id);
        stmt.bindLong(3, value.compress_rate);
        stmt.bindLong(4, value.compress_rate_cpm);
        stmt.bindLong(5, value.compress_depth);
        stmt.bindLong(6, value.compress_correct_count);
        stmt.bindLong(7, value.compress_total_count);
        stmt.bindLong(8, value.breath_volume);
        stmt.bindLong(9, value.breath_correct_count);
        stmt.bindLong(10, value.breath_total_count);
        stmt.bindLong(11, value.hand_off_time);
        // The eight array fields are text and may be null; bindString rejects null, so a null
        // field is bound with bindNull instead.
        if (value.compress_rate_array == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.compress_rate_array);
        }
        if (value.compress_rate_cpm_array == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.compress_rate_cpm_array);
        }
        if (value.compress_max_depth_array == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.compress_max_depth_array);
        }
        if (value.compress_recoil_depth_array == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.compress_recoil_depth_array);
        }
        if (value.breath_volume_array == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.breath_volume_array);
        }
        if (value.compress_graph_array == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.compress_graph_array);
        }
        if (value.breath_graph_array == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.breath_graph_array);
        }
        if (value.hand_off_graph_array == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.hand_off_graph_array);
        }
      }
    };
    this.__preparedStmtOfDeleteStudentDetailDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every detail row for one main-data id, not a single row; an id with no rows
        // deletes nothing.
        return "DELETE FROM StudentDetailDbbHelper WHERE main_data_id = ?";
      }
    };
  }

  @Override
  public void insertStudentDetailDb(StudentDetailDbbHelper studentDetailDbbHelper) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so a
    // failed insert leaves nothing written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStudentDetailDbbHelper.insert(studentDetailDbbHelper);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteStudentDetailDb(int id) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is given back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStudentDetailDb.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Because the statement is shared, the id must be bound again on every call.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStudentDetailDb.release(_stmt);
    }
  }

  @Override
  public List<StudentDetailDbbHelper> getAllStudentDetailDb(int id) {
    // Has no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
    final String _sql = "SELECT * FROM StudentDetailDbbHelper WHERE main_data_id = ?";
    // Pooled query object with one bind slot; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name, so the column order of SELECT * does not
      // matter; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfMainDataId = _cursor.getColumnIndexOrThrow("main_data_id");
      final int _cursorIndexOfCompressRate = _cursor.getColumnIndexOrThrow("compress_rate");
      final int _cursorIndexOfCompressRateCpm = _cursor.getColumnIndexOrThrow("compress_rate_cpm");
      final int _cursorIndexOfCompressDepth = _cursor.getColumnIndexOrThrow("compress_depth");
      final int _cursorIndexOfCompressCorrectCount = _cursor.getColumnIndexOrThrow("compress_correct_count");
      final int _cursorIndexOfCompressTotalCount = _cursor.getColumnIndexOrThrow("compress_total_count");
      final int _cursorIndexOfBreathVolume = _cursor.getColumnIndexOrThrow("breath_volume");
      final int _cursorIndexOfBreathCorrectCount = _cursor.getColumnIndexOrThrow("breath_correct_count");
      final int _cursorIndexOfBreathTotalCount = _cursor.getColumnIndexOrThrow("breath_total_count");
      final int _cursorIndexOfHandOffTime = _cursor.getColumnIndexOrThrow("hand_off_time");
      final int _cursorIndexOfCompressRateArray = _cursor.getColumnIndexOrThrow("compress_rate_array");
      final int _cursorIndexOfCompressRateCpmArray = _cursor.getColumnIndexOrThrow("compress_rate_cpm_array");
      final int _cursorIndexOfCompressMaxDepthArray = _cursor.getColumnIndexOrThrow("compress_max_depth_array");
      final int _cursorIndexOfCompressRecoilDepthArray = _cursor.getColumnIndexOrThrow("compress_recoil_depth_array");
      final int _cursorIndexOfBreathVolumeArray = _cursor.getColumnIndexOrThrow("breath_volume_array");
      final int _cursorIndexOfCompressGraphArray = _cursor.getColumnIndexOrThrow("compress_graph_array");
      final int _cursorIndexOfBreathGraphArray = _cursor.getColumnIndexOrThrow("breath_graph_array");
      final int _cursorIndexOfHandOffGraphArray = _cursor.getColumnIndexOrThrow("hand_off_graph_array");
      // Sized to the row count; an id with no rows gives an empty list, never null.
      final List<StudentDetailDbbHelper> _result = new ArrayList<StudentDetailDbbHelper>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StudentDetailDbbHelper _item;
        final int _tmpMain_data_id;
        _tmpMain_data_id = _cursor.getInt(_cursorIndexOfMainDataId);
        final int _tmpCompress_rate;
        _tmpCompress_rate = _cursor.getInt(_cursorIndexOfCompressRate);
        final int _tmpCompress_rate_cpm;
        _tmpCompress_rate_cpm = _cursor.getInt(_cursorIndexOfCompressRateCpm);
        final int _tmpCompress_depth;
        _tmpCompress_depth = _cursor.getInt(_cursorIndexOfCompressDepth);
        final int _tmpCompress_correct_count;
        _tmpCompress_correct_count = _cursor.getInt(_cursorIndexOfCompressCorrectCount);
        final int _tmpCompress_total_count;
        _tmpCompress_total_count = _cursor.getInt(_cursorIndexOfCompressTotalCount);
        final int _tmpBreath_volume;
        _tmpBreath_volume = _cursor.getInt(_cursorIndexOfBreathVolume);
        final int _tmpBreath_correct_count;
        _tmpBreath_correct_count = _cursor.getInt(_cursorIndexOfBreathCorrectCount);
        final int _tmpBreath_total_count;
        _tmpBreath_total_count = _cursor.getInt(_cursorIndexOfBreathTotalCount);
        final int _tmpHand_off_time;
        _tmpHand_off_time = _cursor.getInt(_cursorIndexOfHandOffTime);
        // The ten integer columns go through the constructor positionally, so its parameter order
        // must match this call; key and the array strings are assigned afterwards as fields.
        _item = new StudentDetailDbbHelper(_tmpMain_data_id,_tmpCompress_rate,_tmpCompress_rate_cpm,_tmpCompress_depth,_tmpCompress_correct_count,_tmpCompress_total_count,_tmpBreath_volume,_tmpBreath_correct_count,_tmpBreath_total_count,_tmpHand_off_time);
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        _item.key = _tmpKey;
        final String _tmpCompress_rate_array;
        // getString returns null for a NULL column, so array fields stored as null read back as
        // null.
        _tmpCompress_rate_array = _cursor.getString(_cursorIndexOfCompressRateArray);
        _item.compress_rate_array = _tmpCompress_rate_array;
        final String _tmpCompress_rate_cpm_array;
        _tmpCompress_rate_cpm_array = _cursor.getString(_cursorIndexOfCompressRateCpmArray);
        _item.compress_rate_cpm_array = _tmpCompress_rate_cpm_array;
        final String _tmpCompress_max_depth_array;
        _tmpCompress_max_depth_array = _cursor.getString(_cursorIndexOfCompressMaxDepthArray);
        _item.compress_max_depth_array = _tmpCompress_max_depth_array;
        final String _tmpCompress_recoil_depth_array;
        _tmpCompress_recoil_depth_array = _cursor.getString(_cursorIndexOfCompressRecoilDepthArray);
        _item.compress_recoil_depth_array = _tmpCompress_recoil_depth_array;
        final String _tmpBreath_volume_array;
        _tmpBreath_volume_array = _cursor.getString(_cursorIndexOfBreathVolumeArray);
        _item.breath_volume_array = _tmpBreath_volume_array;
        final String _tmpCompress_graph_array;
        _tmpCompress_graph_array = _cursor.getString(_cursorIndexOfCompressGraphArray);
        _item.compress_graph_array = _tmpCompress_graph_array;
        final String _tmpBreath_graph_array;
        _tmpBreath_graph_array = _cursor.getString(_cursorIndexOfBreathGraphArray);
        _item.breath_graph_array = _tmpBreath_graph_array;
        final String _tmpHand_off_graph_array;
        _tmpHand_off_graph_array = _cursor.getString(_cursorIndexOfHandOffGraphArray);
        _item.hand_off_graph_array = _tmpHand_off_graph_array;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a column lookup throws, so the cursor is always closed and the query object
      // released.
      _cursor.close();
      _statement.release();
    }
  }
}
