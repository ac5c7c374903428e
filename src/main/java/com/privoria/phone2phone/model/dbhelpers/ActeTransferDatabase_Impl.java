/*
 * Defines the Room schema for two tables, ActeTransfer and Categorie, and supplies the DAO objects
 * that use it. createOpenHelper sets up a RoomOpenHelper delegate that creates, drops and
 * validates these tables at schema version 2. The delegate's onOpen hands the opened database and
 * its invalidation tracker to the base class. The CREATE statements, the expected TableInfo in
 * validateMigration and the table list in createInvalidationTracker describe the same tables and
 * must change together. clearAllTables empties both tables, and each DAO getter builds one
 * instance lazily and returns it on later calls.
 */
package com.privoria.phone2phone.model.dbhelpers;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ActeTransferDatabase_Impl extends ActeTransferDatabase {
  // volatile lets the unlocked first check in acteTransferDao see an instance published by another
  // thread.
  private volatile ActeTransferDAO _acteTransferDAO;

  private volatile CategoryDAO _categoryDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. The two string arguments are identity hashes that Room compares
    // with the hash stored in room_master_table, to catch a schema change made without a version
    // bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns here must match validateMigration. NOT NULL maps to notNull true, and id as
        // INTEGER PRIMARY KEY AUTOINCREMENT maps to primary key position 1 with notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ActeTransfer` (`webserviceState` TEXT NOT NULL, `dateDebut` TEXT, `dateFin` TEXT, `estimeTime` REAL NOT NULL, `result` INTEGER, `annulation` INTEGER, `lastTransferDate` TEXT, `token` TEXT, `idAcces` TEXT, `errorCode` INTEGER, `errorMessage` TEXT, `udid` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `source_os` TEXT, `source_osVersion` TEXT, `source_manufacturer` TEXT, `source_model` TEXT, `source_idModel` TEXT, `source_appVersion` TEXT, `source_imei` TEXT, `source_mcc` TEXT, `source_mnc` TEXT, `source_availableSpace` INTEGER, `source_ip` TEXT, `target_os` TEXT, `target_osVersion` TEXT, `target_manufacturer` TEXT, `target_model` TEXT, `target_idModel` TEXT, `target_appVersion` TEXT, `target_imei` TEXT, `target_mcc` TEXT, `target_mnc` TEXT, `target_availableSpace` INTEGER, `target_ip` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Categorie` (`acteId` INTEGER, `type` TEXT, `isSelected` INTEGER NOT NULL, `size` REAL NOT NULL, `nbToRestore` INTEGER NOT NULL, `nbRestored` INTEGER NOT NULL, `result` INTEGER, `lastTransferDate` TEXT, `nbUnexportedElements` INTEGER NOT NULL, `filtre` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash. It must equal the first hash passed to
        // RoomOpenHelper, or opening the database fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"845ef53d799d678f772c10e591f61608\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables. room_master_table stays, and createAllTables
        // overwrites its row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `ActeTransfer`");
        _db.execSQL("DROP TABLE IF EXISTS `Categorie`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to the registered callbacks. A null callback list simply skips this
        // notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the user callbacks run, so a
        // callback that queries through the database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the FTS sync triggers that Room maintains before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 35 equals the ActeTransfer column count. Each Column gives the name, affinity
        // type, notNull and primary-key position, with 0 meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsActeTransfer = new HashMap<String, TableInfo.Column>(35);
        _columnsActeTransfer.put("webserviceState", new TableInfo.Column("webserviceState", "TEXT", true, 0));
        _columnsActeTransfer.put("dateDebut", new TableInfo.Column("dateDebut", "TEXT", false, 0));
        _columnsActeTransfer.put("dateFin", new TableInfo.Column("dateFin", "TEXT", false, 0));
        _columnsActeTransfer.put("estimeTime", new TableInfo.Column("estimeTime", "REAL", true, 0));
        _columnsActeTransfer.put("result", new TableInfo.Column("result", "INTEGER", false, 0));
        _columnsActeTransfer.put("annulation", new TableInfo.Column("annulation", "INTEGER", false, 0));
        _columnsActeTransfer.put("lastTransferDate", new TableInfo.Column("lastTransferDate", "TEXT", false, 0));
        _columnsActeTransfer.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        _columnsActeTransfer.put("idAcces", new TableInfo.Column("idAcces", "TEXT", false, 0));
        _columnsActeTransfer.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", false, 0));
        _columnsActeTransfer.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0));
        _columnsActeTransfer.put("udid", new TableInfo.Column("udid", "TEXT", false, 0));
        // id is the only key column, at position 1. Its notNull is false because the CREATE
        // statement does not declare it NOT NULL.
        _columnsActeTransfer.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsActeTransfer.put("source_os", new TableInfo.Column("source_os", "TEXT", false, 0));
        _columnsActeTransfer.put("source_osVersion", new TableInfo.Column("source_osVersion", "TEXT", false, 0));
        _columnsActeTransfer.put("source_manufacturer", new TableInfo.Column("source_manufacturer", "TEXT", false, 0));
        _columnsActeTransfer.put("source_model", new TableInfo.Column("source_model", "TEXT", false, 0));
        _columnsActeTransfer.put("source_idModel", new TableInfo.Column("source_idModel", "TEXT", false, 0));
        _columnsActeTransfer.put("source_appVersion", new TableInfo.Column("source_appVersion", "TEXT", false, 0));
        _columnsActeTransfer.put("source_imei", new TableInfo.Column("source_imei", "TEXT", false, 0));
        _columnsActeTransfer.put("source_mcc", new TableInfo.Column("source_mcc", "TEXT", false, 0));
        _columnsActeTransfer.put("source_mnc", new TableInfo.Column("source_mnc", "TEXT", false, 0));
        _columnsActeTransfer.put("source_availableSpace", new TableInfo.Column("source_availableSpace", "INTEGER", false, 0));
        _columnsActeTransfer.put("source_ip", new TableInfo.Column("source_ip", "TEXT", false, 0));
        _columnsActeTransfer.put("target_os", new TableInfo.Column("target_os", "TEXT", false, 0));
        _columnsActeTransfer.put("target_osVersion", new TableInfo.Column("target_osVersion", "TEXT", false, 0));
        _columnsActeTransfer.put("target_manufacturer", new TableInfo.Column("target_manufacturer", "TEXT", false, 0));
        _columnsActeTransfer.put("target_model", new TableInfo.Column("target_model", "TEXT", false, 0));
        _columnsActeTransfer.put("target_idModel", new TableInfo.Column("target_idModel", "TEXT", false, 0));
        _columnsActeTransfer.put("target_appVersion", new TableInfo.Column("target_appVersion", "TEXT", false, 0));
        _columnsActeTransfer.put("target_imei", new TableInfo.Column("target_imei", "TEXT", false, 0));
        _columnsActeTransfer.put("target_mcc", new TableInfo.Column("target_mcc", "TEXT", false, 0));
        _columnsActeTransfer.put("target_mnc", new TableInfo.Column("target_mnc", "TEXT", false, 0));
        _columnsActeTransfer.put("target_availableSpace", new TableInfo.Column("target_availableSpace", "INTEGER", false, 0));
        _columnsActeTransfer.put("target_ip", new TableInfo.Column("target_ip", "TEXT", false, 0));
        // No foreign keys or indices are expected, so an index added to the table without updating
        // this set fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysActeTransfer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActeTransfer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActeTransfer = new TableInfo("ActeTransfer", _columnsActeTransfer, _foreignKeysActeTransfer, _indicesActeTransfer);
        // Reads the live schema after migrations. Any difference in columns, types, nullability or
        // keys throws; for example, a migration that leaves estimeTime nullable fails here.
        final TableInfo _existingActeTransfer = TableInfo.read(_db, "ActeTransfer");
        if (! _infoActeTransfer.equals(_existingActeTransfer)) {
          throw new IllegalStateException("Migration didn't properly handle ActeTransfer(com.privoria.phone2phone.model.ActeTransfer).\n"
                  + " Expected:\n" + _infoActeTransfer + "\n"
                  + " Found:\n" + _existingActeTransfer);
        }
        // The same check for Categorie, with capacity 11 for its 11 columns. acteId is a plain
        // nullable INTEGER with no foreign key declared.
        final HashMap<String, TableInfo.Column> _columnsCategorie = new HashMap<String, TableInfo.Column>(11);
        _columnsCategorie.put("acteId", new TableInfo.Column("acteId", "INTEGER", false, 0));
        _columnsCategorie.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsCategorie.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columnsCategorie.put("size", new TableInfo.Column("size", "REAL", true, 0));
        _columnsCategorie.put("nbToRestore", new TableInfo.Column("nbToRestore", "INTEGER", true, 0));
        _columnsCategorie.put("nbRestored", new TableInfo.Column("nbRestored", "INTEGER", true, 0));
        _columnsCategorie.put("result", new TableInfo.Column("result", "INTEGER", false, 0));
        _columnsCategorie.put("lastTransferDate", new TableInfo.Column("lastTransferDate", "TEXT", false, 0));
        _columnsCategorie.put("nbUnexportedElements", new TableInfo.Column("nbUnexportedElements", "INTEGER", true, 0));
        _columnsCategorie.put("filtre", new TableInfo.Column("filtre", "TEXT", true, 0));
        _columnsCategorie.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategorie = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategorie = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategorie = new TableInfo("Categorie", _columnsCategorie, _foreignKeysCategorie, _indicesCategorie);
        final TableInfo _existingCategorie = TableInfo.read(_db, "Categorie");
        if (! _infoCategorie.equals(_existingCategorie)) {
          throw new IllegalStateException("Migration didn't properly handle Categorie(com.privoria.phone2phone.model.Categorie).\n"
                  + " Expected:\n" + _infoCategorie + "\n"
                  + " Found:\n" + _existingCategorie);
        }
      }
    }, "845ef53d799d678f772c10e591f61608", "c1c99cb3f8ed942aad5eda99915797c4");
    // The helper factory from the configuration opens the database named there, and the callback
    // above drives its create, open and migrate steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or database views exist, so both maps are empty and only the two named
    // tables are watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ActeTransfer","Categorie");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread because the deletes, checkpoint and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all. DELETE FROM keeps the AUTOINCREMENT counters,
      // so new ids continue after the highest one ever used.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ActeTransfer`");
      _db.execSQL("DELETE FROM `Categorie`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even if a delete failed. The full checkpoint moves write-ahead log pages
      // into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped when this call happens
      // within an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ActeTransferDAO acteTransferDao() {
    // Double-checked locking: the unlocked read serves the common case, and the locked recheck
    // ensures one ActeTransferDAO_Impl per database instance.
    if (_acteTransferDAO != null) {
      return _acteTransferDAO;
    } else {
      synchronized(this) {
        if(_acteTransferDAO == null) {
          _acteTransferDAO = new ActeTransferDAO_Impl(this);
        }
        return _acteTransferDAO;
      }
    }
  }

  @Override
  public CategoryDAO categoryDao() {
    // Same pattern as acteTransferDao, keeping one CategoryDAO_Impl per database instance.
    if (_categoryDAO != null) {
      return _categoryDAO;
    } else {
      synchronized(this) {
        if(_categoryDAO == null) {
          _categoryDAO = new CategoryDAO_Impl(this);
        }
        return _categoryDAO;
      }
    }
  }
}
