/*
 * Room implementation of StudentDetailRoomDb. createOpenHelper wires a RoomOpenHelper callback
 * that creates the single table and records the schema identity hash. On migration the callback
 * compares the live table with the expected column set and fails with IllegalStateException on any
 * mismatch. onOpen stores the connection and starts an invalidation tracker that watches only
 * StudentDetailDbbHelper. clearAllTables empties that table in a transaction, then checkpoints and
 * vacuums, and studentDetailDao creates its DAO once and reuses it.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentDetailRoomDb_Impl extends StudentDetailRoomDb {
  // volatile, so a DAO published inside the synchronized block in studentDetailDao is seen fully
  // built by threads that read the field without taking the lock.
  private volatile StudentDetailDbDao _studentDetailDbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The hash strings passed after the delegate are what RoomOpenHelper
    // compares against room_master_table to decide whether the file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column order and NOT NULL flags mirror the entity: int fields become INTEGER NOT NULL,
        // String fields become nullable TEXT, and key is the AUTOINCREMENT primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StudentDetailDbbHelper` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `main_data_id` INTEGER NOT NULL, `compress_rate` INTEGER NOT NULL, `compress_rate_cpm` INTEGER NOT NULL, `compress_depth` INTEGER NOT NULL, `compress_correct_count` INTEGER NOT NULL, `compress_total_count` INTEGER NOT NULL, `breath_volume` INTEGER NOT NULL, `breath_correct_count` INTEGER NOT NULL, `breath_total_count` INTEGER NOT NULL, `hand_off_time` INTEGER NOT NULL, `compress_rate_array` TEXT, `compress_rate_cpm_array` TEXT, `compress_max_depth_array` TEXT, `compress_recoil_depth_array` TEXT, `breath_volume_array` TEXT, `compress_graph_array` TEXT, `breath_graph_array` TEXT, `hand_off_graph_array` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; INSERT OR REPLACE keeps a single row there even if
        // table creation is repeated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"931952912de4e59088c0f9a938d60b49\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `StudentDetailDbbHelper`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs any callbacks added on the builder after the tables exist. getDatabase adds none,
        // so the list may be null or empty.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the database object, then lets the invalidation tracker
        // set up its state on it before any user callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected schema. The boolean marks NOT NULL columns, and the last number is the primary
        // key position: 1 for key and 0 for every other column. The map is sized for the 19
        // columns.
        final HashMap<String, TableInfo.Column> _columnsStudentDetailDbbHelper = new HashMap<String, TableInfo.Column>(19);
        _columnsStudentDetailDbbHelper.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsStudentDetailDbbHelper.put("main_data_id", new TableInfo.Column("main_data_id", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate", new TableInfo.Column("compress_rate", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate_cpm", new TableInfo.Column("compress_rate_cpm", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_depth", new TableInfo.Column("compress_depth", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_correct_count", new TableInfo.Column("compress_correct_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_total_count", new TableInfo.Column("compress_total_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("breath_volume", new TableInfo.Column("breath_volume", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("breath_correct_count", new TableInfo.Column("breath_correct_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("breath_total_count", new TableInfo.Column("breath_total_count", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("hand_off_time", new TableInfo.Column("hand_off_time", "INTEGER", true, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate_array", new TableInfo.Column("compress_rate_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_rate_cpm_array", new TableInfo.Column("compress_rate_cpm_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_max_depth_array", new TableInfo.Column("compress_max_depth_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_recoil_depth_array", new TableInfo.Column("compress_recoil_depth_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("breath_volume_array", new TableInfo.Column("breath_volume_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("compress_graph_array", new TableInfo.Column("compress_graph_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("breath_graph_array", new TableInfo.Column("breath_graph_array", "TEXT", false, 0));
        _columnsStudentDetailDbbHelper.put("hand_off_graph_array", new TableInfo.Column("hand_off_graph_array", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentDetailDbbHelper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentDetailDbbHelper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentDetailDbbHelper = new TableInfo("StudentDetailDbbHelper", _columnsStudentDetailDbbHelper, _foreignKeysStudentDetailDbbHelper, _indicesStudentDetailDbbHelper);
        final TableInfo _existingStudentDetailDbbHelper = TableInfo.read(_db, "StudentDetailDbbHelper");
        // Any difference in columns, types, nullability, keys or indices between the expected and
        // actual table aborts the open, with both descriptions in the message.
        if (! _infoStudentDetailDbbHelper.equals(_existingStudentDetailDbbHelper)) {
          throw new IllegalStateException("Migration didn't properly handle StudentDetailDbbHelper(com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentDetailDbbHelper).\n"
                  + " Expected:\n" + _infoStudentDetailDbbHelper + "\n"
                  + " Found:\n" + _existingStudentDetailDbbHelper);
        }
      }
    }, "931952912de4e59088c0f9a938d60b49", "b8569ff1a4b8afa60d6a2219a2fd3069");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only this one table is tracked, and the string must match the entity's tableName.
    return new InvalidationTracker(this, "StudentDetailDbbHelper");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and vacuum below are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StudentDetailDbbHelper`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends. A full WAL checkpoint writes the deletions back to the
      // main file, and VACUUM is skipped while an outer transaction is still open, because SQLite
      // refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StudentDetailDbDao studentDetailDao() {
    // Double-checked creation: the unlocked read covers the common case, and the locked recheck
    // keeps two threads from each building a StudentDetailDbDao_Impl.
    if (_studentDetailDbDao != null) {
      return _studentDetailDbDao;
    } else {
      synchronized(this) {
        if(_studentDetailDbDao == null) {
          _studentDetailDbDao = new StudentDetailDbDao_Impl(this);
        }
        return _studentDetailDbDao;
      }
    }
  }
}
