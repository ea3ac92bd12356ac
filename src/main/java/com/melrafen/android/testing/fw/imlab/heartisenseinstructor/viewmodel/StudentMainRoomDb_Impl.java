/*
 * Builds the SQLite storage for one table, StudentMainDbHelper. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and checks that table and passes create and open
 * events on to registered callbacks, then hands the result to the configured open-helper factory.
 * The invalidation tracker watches the same table, clearAllTables empties it, and studentMainDao
 * lazily builds one DAO that is shared by all callers of this database.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StudentMainRoomDb_Impl extends StudentMainRoomDb {
  // Volatile so that the unlocked first read in studentMainDao sees either null or a fully
  // constructed DAO, which the double-checked locking there depends on.
  private volatile StudentMainDbDao _studentMainDbDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 1; RoomOpenHelper calls createAllTables for a new
    // file and validateMigration after a migration has run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StudentMainDbHelper` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `cycle_count` INTEGER NOT NULL, `using_minute` INTEGER NOT NULL, `using_sec` INTEGER NOT NULL, `student_name` TEXT, `device_name` TEXT, `manikin` INTEGER NOT NULL, `manikin_name` TEXT, `manikin_age` TEXT, `main_score` INTEGER NOT NULL, `compress_main_score` INTEGER NOT NULL, `breath_main_score` INTEGER NOT NULL, `hand_off_time_main_score` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity string, which must equal the first string passed to the
        // RoomOpenHelper constructor below; if the two differ, opening the database fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"64734098b87ec1bd098d95f69da2f1bf\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped here; room_master_table and its stored identity row are
        // left in place.
        _db.execSQL("DROP TABLE IF EXISTS `StudentMainDbHelper`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised because the tracker works on
        // that open database, and before the callbacks run so they see it already set.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // This expected schema must match createAllTables column for column: the type, the
        // not-null flag (true for every INTEGER column, false for the TEXT ones), and the
        // primary-key position (1 for key, 0 for the others).
        final HashMap<String, TableInfo.Column> _columnsStudentMainDbHelper = new HashMap<String, TableInfo.Column>(18);
        _columnsStudentMainDbHelper.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsStudentMainDbHelper.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("month", new TableInfo.Column("month", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("cycle_count", new TableInfo.Column("cycle_count", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("using_minute", new TableInfo.Column("using_minute", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("using_sec", new TableInfo.Column("using_sec", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("student_name", new TableInfo.Column("student_name", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("manikin", new TableInfo.Column("manikin", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("manikin_name", new TableInfo.Column("manikin_name", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("manikin_age", new TableInfo.Column("manikin_age", "TEXT", false, 0));
        _columnsStudentMainDbHelper.put("main_score", new TableInfo.Column("main_score", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("compress_main_score", new TableInfo.Column("compress_main_score", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("breath_main_score", new TableInfo.Column("breath_main_score", "INTEGER", true, 0));
        _columnsStudentMainDbHelper.put("hand_off_time_main_score", new TableInfo.Column("hand_off_time_main_score", "INTEGER", true, 0));
        // No foreign keys or indices are declared, so the table read from disk must have none
        // either, or the comparison below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentMainDbHelper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentMainDbHelper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentMainDbHelper = new TableInfo("StudentMainDbHelper", _columnsStudentMainDbHelper, _foreignKeysStudentMainDbHelper, _indicesStudentMainDbHelper);
        final TableInfo _existingStudentMainDbHelper = TableInfo.read(_db, "StudentMainDbHelper");
        // The comparison covers columns, foreign keys and indices. Any drift, for example a
        // migration that leaves year as TEXT or makes student_name NOT NULL, throws and prints
        // both schemas.
        if (! _infoStudentMainDbHelper.equals(_existingStudentMainDbHelper)) {
          throw new IllegalStateException("Migration didn't properly handle StudentMainDbHelper(com.melrafen.android.testing.fw.imlab.heartisenseinstructor.viewmodel.StudentMainDbHelper).\n"
                  + " Expected:\n" + _infoStudentMainDbHelper + "\n"
                  + " Found:\n" + _existingStudentMainDbHelper);
        }
      }
    }, "64734098b87ec1bd098d95f69da2f1bf", "36a5c740db0bf0d79e2e09a25e6b6a28");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "StudentMainDbHelper");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so calling this from the main thread throws instead of
    // freezing the UI.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StudentMainDbHelper`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after endTransaction so that rows deleted through the WAL reach the
      // main file before VACUUM shrinks it. VACUUM is skipped if an enclosing transaction is still
      // open, because it cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StudentMainDbDao studentMainDao() {
    // Fast path: once the DAO is built, it is returned with no locking.
    if (_studentMainDbDao != null) {
      return _studentMainDbDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null still create only one
        // StudentMainDbDao_Impl.
        if(_studentMainDbDao == null) {
          _studentMainDbDao = new StudentMainDbDao_Impl(this);
        }
        return _studentMainDbDao;
      }
    }
  }
}
