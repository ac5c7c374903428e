/*
 * Stores ActeTransfer records in a SQLite table through androidx.room and reads them back. Each
 * object maps to one row of 35 columns: 13 of its own, then 11 prefixed source_ for the emitter
 * Identity and 11 prefixed target_ for the receiver Identity. Writes go through the insertion and
 * update adapters built in the constructor, or through two shared single-column UPDATE statements,
 * and each write runs in its own transaction. The four read methods run a pooled query, look up
 * column indexes by name once, and rebuild objects with the same null rules used when binding, so
 * an emitter or receiver written as null reads back as null. Every database method calls
 * assertNotSuspendingTransaction before it touches the database, and every acquired statement,
 * query or cursor is released in a finally block.
 */
package com.privoria.phone2phone.model.dbhelpers;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.privoria.phone2phone.model.ActeTransfer;
import com.privoria.phone2phone.model.Identity;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls such as insertAndReturnId(acte) give
 * unchecked warnings; this annotation silences them for the whole class.
 */
@SuppressWarnings("unchecked")
public final class ActeTransferDAO_Impl implements ActeTransferDAO {
  /**
   * Database that owns the adapters and statements below; all transactions and queries in this
   * class go through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a full ActeTransfer with INSERT OR REPLACE; used only by insert, which returns the row
   * id it yields.
   */
  private final EntityInsertionAdapter __insertionAdapterOfActeTransfer;

  /**
   * Rewrites every column of the row whose id matches the object's id; used only by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfActeTransfer;

  /**
   * Reusable statement that changes only webserviceState for one id; acquired and released around
   * each updateWebserviceState call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWebserviceState;

  /**
   * Reusable statement that changes only token for one id; handled in the same acquire and release
   * pattern as the state statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWebserviceToken;

  /**
   * Builds every adapter and shared statement once per DAO, with createQuery supplying the SQL.
   * The bind methods write positional parameters, so the column order in each SQL string and the
   * index passed to each bind call must stay in step. Adding a field means changing the query
   * text, the bind indexes and every read method together.
   */
  public ActeTransferDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: the bind method below fills parameters 1 to 35 in exactly the column
    // order listed in the INSERT.
    this.__insertionAdapterOfActeTransfer = new EntityInsertionAdapter<ActeTransfer>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that clashes with an existing row on a uniqueness constraint,
        // such as the same id, deletes that row and takes its place instead of failing. Parameters
        // 1 to 13 are the object's own fields, 14 to 24 the emitter, 25 to 35 the receiver.
        return "INSERT OR REPLACE INTO `ActeTransfer`(`webserviceState`,`dateDebut`,`dateFin`,`estimeTime`,`result`,`annulation`,`lastTransferDate`,`token`,`idAcces`,`errorCode`,`errorMessage`,`udid`,`id`,`source_os`,`source_osVersion`,`source_manufacturer`,`source_model`,`source_idModel`,`source_appVersion`,`source_imei`,`source_mcc`,`source_mnc`,`source_availableSpace`,`source_ip`,`target_os`,`target_osVersion`,`target_manufacturer`,`target_model`,`target_idModel`,`target_appVersion`,`target_imei`,`target_mcc`,`target_mnc`,`target_availableSpace`,`target_ip`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one ActeTransfer. Each nullable reference is checked first, so a null field becomes
      // SQL NULL instead of reaching bindString or bindLong.
      @Override
      public void bind(SupportSQLiteStatement stmt, ActeTransfer value) {
        if (value.getWebserviceState() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWebserviceState());
        }
        if (value.getDateDebut() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateDebut());
        }
        if (value.getDateFin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDateFin());
        }
        // estimeTime is bound with bindDouble and no null check, so this column always receives a
        // number.
        stmt.bindDouble(4, value.getEstimeTime());
        // Nullable Boolean stored as an integer: true becomes 1, false becomes 0 and null stays
        // NULL. The read methods reverse this mapping, which keeps the three states apart.
        final Integer _tmp;
        if (value.getResult() == null) {
          _tmp = null;
        } else {
          _tmp = value.getResult() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        if (value.getAnnulation() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAnnulation() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.getLastTransferDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastTransferDate());
        }
        if (value.getToken() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToken());
        }
        if (value.getIdAcces() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIdAcces());
        }
        // errorCode is a nullable number written with bindLong, so it is stored as an integer or
        // NULL.
        if (value.getErrorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getErrorCode());
        }
        if (value.getErrorMessage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getErrorMessage());
        }
        if (value.getUdid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUdid());
        }
        // The id goes into column 13. When the id is null, the column gets NULL and the value
        // SQLite stores depends on how the table declares id.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
        // Emitter fields fill parameters 14 to 24 in the same order as the source_ columns in the
        // INSERT.
        final Identity _tmpEmitter = value.getEmitter();
        if (_tmpEmitter != null) {
          if (_tmpEmitter.getOs() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpEmitter.getOs());
          }
          if (_tmpEmitter.getOsVersion() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpEmitter.getOsVersion());
          }
          if (_tmpEmitter.getManufacturer() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpEmitter.getManufacturer());
          }
          if (_tmpEmitter.getModel() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpEmitter.getModel());
          }
          if (_tmpEmitter.getIdModel() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpEmitter.getIdModel());
          }
          if (_tmpEmitter.getAppVersion() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpEmitter.getAppVersion());
          }
          if (_tmpEmitter.getImei() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpEmitter.getImei());
          }
          if (_tmpEmitter.getMcc() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpEmitter.getMcc());
          }
          if (_tmpEmitter.getMnc() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpEmitter.getMnc());
          }
          // availableSpace is bound with bindLong and no null check. So any non-null emitter
          // writes a value here, even when all of its string fields are null.
          stmt.bindLong(23, _tmpEmitter.getAvailableSpace());
          if (_tmpEmitter.getIp() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpEmitter.getIp());
          }
        } else {
          // A null emitter writes NULL into all 11 source_ columns. On reading, that all-NULL
          // pattern is exactly what rebuilds a null emitter, so null survives a write and read.
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // Receiver fields use the same layout as the emitter, offset by 11: os goes to parameter
        // 25 (14 + 11) and ip to 35 (24 + 11).
        final Identity _tmpReceiver = value.getReceiver();
        if (_tmpReceiver != null) {
          if (_tmpReceiver.getOs() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpReceiver.getOs());
          }
          if (_tmpReceiver.getOsVersion() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpReceiver.getOsVersion());
          }
          if (_tmpReceiver.getManufacturer() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpReceiver.getManufacturer());
          }
          if (_tmpReceiver.getModel() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpReceiver.getModel());
          }
          if (_tmpReceiver.getIdModel() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpReceiver.getIdModel());
          }
          if (_tmpReceiver.getAppVersion() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpReceiver.getAppVersion());
          }
          if (_tmpReceiver.getImei() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpReceiver.getImei());
          }
          if (_tmpReceiver.getMcc() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpReceiver.getMcc());
          }
          if (_tmpReceiver.getMnc() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpReceiver.getMnc());
          }
          // Same rule as the emitter's availableSpace: a non-null receiver always writes a value
          // into target_availableSpace.
          stmt.bindLong(34, _tmpReceiver.getAvailableSpace());
          if (_tmpReceiver.getIp() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmpReceiver.getIp());
          }
        } else {
          // A null receiver clears all 11 target_ columns, so reading that row gives back a null
          // receiver.
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
      }
    };
    // Update adapter: same 35 SET parameters as the insert, plus parameter 36 for the WHERE id.
    // This gives 36 bind positions in total.
    this.__updateAdapterOfActeTransfer = new EntityDeletionOrUpdateAdapter<ActeTransfer>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and raise an error instead of
        // replacing rows. The id appears twice, in SET as parameter 13 and in WHERE as parameter
        // 36, and both take the same value, so the row keeps its key.
        return "UPDATE OR ABORT `ActeTransfer` SET `webserviceState` = ?,`dateDebut` = ?,`dateFin` = ?,`estimeTime` = ?,`result` = ?,`annulation` = ?,`lastTransferDate` = ?,`token` = ?,`idAcces` = ?,`errorCode` = ?,`errorMessage` = ?,`udid` = ?,`id` = ?,`source_os` = ?,`source_osVersion` = ?,`source_manufacturer` = ?,`source_model` = ?,`source_idModel` = ?,`source_appVersion` = ?,`source_imei` = ?,`source_mcc` = ?,`source_mnc` = ?,`source_availableSpace` = ?,`source_ip` = ?,`target_os` = ?,`target_osVersion` = ?,`target_manufacturer` = ?,`target_model` = ?,`target_idModel` = ?,`target_appVersion` = ?,`target_imei` = ?,`target_mcc` = ?,`target_mnc` = ?,`target_availableSpace` = ?,`target_ip` = ? WHERE `id` = ?";
      }

      // Bind logic is the same as the insertion adapter for parameters 1 to 35, with one extra
      // step at the end for the WHERE id.
      @Override
      public void bind(SupportSQLiteStatement stmt, ActeTransfer value) {
        if (value.getWebserviceState() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getWebserviceState());
        }
        if (value.getDateDebut() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateDebut());
        }
        if (value.getDateFin() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDateFin());
        }
        // As in the insert, estimeTime is always bound as a double.
        stmt.bindDouble(4, value.getEstimeTime());
        final Integer _tmp;
        if (value.getResult() == null) {
          _tmp = null;
        } else {
          _tmp = value.getResult() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Integer _tmp_1;
        if (value.getAnnulation() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAnnulation() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        if (value.getLastTransferDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastTransferDate());
        }
        if (value.getToken() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToken());
        }
        if (value.getIdAcces() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getIdAcces());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getErrorCode());
        }
        if (value.getErrorMessage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getErrorMessage());
        }
        if (value.getUdid() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUdid());
        }
        // Parameter 13 sets the id column to its current value; the row to change is chosen by
        // parameter 36 below.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
        // Emitter columns 14 to 24, with the same all-NULL rule for a null emitter as on insert.
        final Identity _tmpEmitter = value.getEmitter();
        if (_tmpEmitter != null) {
          if (_tmpEmitter.getOs() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpEmitter.getOs());
          }
          if (_tmpEmitter.getOsVersion() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpEmitter.getOsVersion());
          }
          if (_tmpEmitter.getManufacturer() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpEmitter.getManufacturer());
          }
          if (_tmpEmitter.getModel() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpEmitter.getModel());
          }
          if (_tmpEmitter.getIdModel() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpEmitter.getIdModel());
          }
          if (_tmpEmitter.getAppVersion() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpEmitter.getAppVersion());
          }
          if (_tmpEmitter.getImei() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpEmitter.getImei());
          }
          if (_tmpEmitter.getMcc() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpEmitter.getMcc());
          }
          if (_tmpEmitter.getMnc() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpEmitter.getMnc());
          }
          // A non-null emitter always writes availableSpace, here as on insert.
          stmt.bindLong(23, _tmpEmitter.getAvailableSpace());
          if (_tmpEmitter.getIp() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpEmitter.getIp());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // Receiver columns 25 to 35, with the same all-NULL rule for a null receiver.
        final Identity _tmpReceiver = value.getReceiver();
        if (_tmpReceiver != null) {
          if (_tmpReceiver.getOs() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpReceiver.getOs());
          }
          if (_tmpReceiver.getOsVersion() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpReceiver.getOsVersion());
          }
          if (_tmpReceiver.getManufacturer() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpReceiver.getManufacturer());
          }
          if (_tmpReceiver.getModel() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpReceiver.getModel());
          }
          if (_tmpReceiver.getIdModel() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpReceiver.getIdModel());
          }
          if (_tmpReceiver.getAppVersion() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpReceiver.getAppVersion());
          }
          if (_tmpReceiver.getImei() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpReceiver.getImei());
          }
          if (_tmpReceiver.getMcc() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpReceiver.getMcc());
          }
          if (_tmpReceiver.getMnc() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpReceiver.getMnc());
          }
          // A non-null receiver always writes availableSpace, as on insert.
          stmt.bindLong(34, _tmpReceiver.getAvailableSpace());
          if (_tmpReceiver.getIp() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmpReceiver.getIp());
          }
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
        }
        // Parameter 36 fills WHERE `id` = ?. With a null id this becomes id = NULL, which is never
        // true in SQL, so no row changes.
        if (value.getId() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getId());
        }
      }
    };
    // Shared statement for updateWebserviceState. The SQL is fetched through createQuery when a
    // statement is first needed.
    this.__preparedStmtOfUpdateWebserviceState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new state and parameter 2 the row id; updateWebserviceState binds
        // them at those indexes.
        String _query = "UPDATE ActeTransfer SET webserviceState = ? WHERE id = ?";
        return _query;
      }
    };
    // Shared statement for updateWebserviceToken, built the same way as the state statement.
    this.__preparedStmtOfUpdateWebserviceToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new token, which may be NULL, and parameter 2 the row id.
        String _query = "UPDATE ActeTransfer SET token = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one ActeTransfer and returns the row id SQLite gives the written row. An
   * exception from the adapter skips setTransactionSuccessful, so endTransaction rolls the write
   * back and the exception reaches the caller.
   */
  @Override
  public long insert(final ActeTransfer acte) {
    // Fails fast when called from inside a suspending transaction, where a blocking call like this
    // one is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds all 35 columns and executes the statement, giving back the row id.
      long _result = __insertionAdapterOfActeTransfer.insertAndReturnId(acte);
      // Only marked successful after the insert returned, so the commit happens just for a
      // completed write.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction. If the caller already opened one, this nests inside it, and a
      // failure here marks the outer transaction as failed as well.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row with acte's id. If no row has that id, nothing changes and no
   * error is raised, because the count of changed rows from handle is not used.
   */
  @Override
  public void update(final ActeTransfer acte) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the 36 parameters from acte and executes the UPDATE OR ABORT.
      __updateAdapterOfActeTransfer.handle(acte);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets only webserviceState for the row with acteId and leaves all other columns as they are. A
   * null state stores NULL, and an unknown id changes nothing.
   */
  @Override
  public void updateWebserviceState(final String state, final long acteId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared prepared statement, so it must be released after use or later
    // calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWebserviceState.acquire();
    int _argIndex = 1;
    // Null is bound explicitly because SupportSQLiteStatement.bindString needs a non-null value.
    if (state == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, state);
    }
    // Binding finishes before the transaction opens; only the execution is inside it.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, acteId);
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so callers cannot tell whether acteId matched a
      // row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement goes back to the shared holder, so the statement
      // is not reused while it may still be in use.
      __db.endTransaction();
      __preparedStmtOfUpdateWebserviceState.release(_stmt);
    }
  }

  /**
   * Same pattern as updateWebserviceState but writes the token column; a null token stores NULL.
   * getActesByState skips rows whose token is NULL.
   */
  @Override
  public void updateWebserviceToken(final String token, final long acteId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWebserviceToken.acquire();
    int _argIndex = 1;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, acteId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWebserviceToken.release(_stmt);
    }
  }

  /**
   * Returns the ActeTransfer whose source_imei equals the given udid, has at least one Categorie
   * row with acteId equal to its id and result = 1, and has the greatest dateDebut. Returns null
   * when nothing matches.
   */
  @Override
  public ActeTransfer getActeByUniqueSourceId(final String udid) {
    // at.* limits the result to ActeTransfer's columns, so the "result" index below refers to
    // ActeTransfer.result, not Categorie.result. dateDebut is bound as a string, so DESC sorts it
    // as text; for example "2" sorts after "10".
    final String _sql = "SELECT at.* FROM ActeTransfer AS at INNER JOIN Categorie c ON c.acteId = at.id AND c.result = 1 WHERE source_imei == ? ORDER BY dateDebut DESC LIMIT 1";
    // Takes a pooled query object with room for one argument; it is returned to the pool by
    // release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null udid binds NULL, and source_imei == NULL is never true, so the method returns null.
    if (udid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, udid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query and hands back the cursor; everything after this point is inside try so the
    // cursor is always closed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by name once. getColumnIndexOrThrow throws IllegalArgumentException
      // if a column is missing from the result, so a renamed column fails here instead of reading
      // the wrong data.
      final int _cursorIndexOfWebserviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "webserviceState");
      final int _cursorIndexOfDateDebut = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDebut");
      final int _cursorIndexOfDateFin = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFin");
      final int _cursorIndexOfEstimeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimeTime");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfAnnulation = CursorUtil.getColumnIndexOrThrow(_cursor, "annulation");
      final int _cursorIndexOfLastTransferDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTransferDate");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfIdAcces = CursorUtil.getColumnIndexOrThrow(_cursor, "idAcces");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfUdid = CursorUtil.getColumnIndexOrThrow(_cursor, "udid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The Emottos-named indexes hold the source_ columns, which fill the emitter; the
      // Receiver-named ones below hold the target_ columns.
      final int _cursorIndexOfEmottosOs = CursorUtil.getColumnIndexOrThrow(_cursor, "source_os");
      final int _cursorIndexOfEmottosOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_osVersion");
      final int _cursorIndexOfEmottosManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "source_manufacturer");
      final int _cursorIndexOfEmottosModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_model");
      final int _cursorIndexOfEmottosIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_idModel");
      final int _cursorIndexOfEmottosAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_appVersion");
      final int _cursorIndexOfEmottosImei = CursorUtil.getColumnIndexOrThrow(_cursor, "source_imei");
      final int _cursorIndexOfEmottosMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mcc");
      final int _cursorIndexOfEmottosMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mnc");
      final int _cursorIndexOfEmottosAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "source_availableSpace");
      final int _cursorIndexOfEmottosIp = CursorUtil.getColumnIndexOrThrow(_cursor, "source_ip");
      final int _cursorIndexOfReceiverOs = CursorUtil.getColumnIndexOrThrow(_cursor, "target_os");
      final int _cursorIndexOfReceiverOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_osVersion");
      final int _cursorIndexOfReceiverManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "target_manufacturer");
      final int _cursorIndexOfReceiverModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_model");
      final int _cursorIndexOfReceiverIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_idModel");
      final int _cursorIndexOfReceiverAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_appVersion");
      final int _cursorIndexOfReceiverImei = CursorUtil.getColumnIndexOrThrow(_cursor, "target_imei");
      final int _cursorIndexOfReceiverMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mcc");
      final int _cursorIndexOfReceiverMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mnc");
      final int _cursorIndexOfReceiverAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "target_availableSpace");
      final int _cursorIndexOfReceiverIp = CursorUtil.getColumnIndexOrThrow(_cursor, "target_ip");
      // At most one row is read; LIMIT 1 already keeps only the newest match.
      final ActeTransfer _result;
      // moveToFirst returns false on an empty result, which leads to the null return further down.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        // id is read as a nullable Long and passed to the constructor, so a NULL id reads back as
        // null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Identity _tmpEmitter;
        // The emitter is rebuilt unless all 11 source_ columns are NULL. For example, a stored
        // emitter with every string null but availableSpace 0 has one non-null column, so it comes
        // back as an Identity with null strings and 0 space.
        if (!(_cursor.isNull(_cursorIndexOfEmottosOs) && _cursor.isNull(_cursorIndexOfEmottosOsVersion) && _cursor.isNull(_cursorIndexOfEmottosManufacturer) && _cursor.isNull(_cursorIndexOfEmottosModel) && _cursor.isNull(_cursorIndexOfEmottosIdModel) && _cursor.isNull(_cursorIndexOfEmottosAppVersion) && _cursor.isNull(_cursorIndexOfEmottosImei) && _cursor.isNull(_cursorIndexOfEmottosMcc) && _cursor.isNull(_cursorIndexOfEmottosMnc) && _cursor.isNull(_cursorIndexOfEmottosAvailableSpace) && _cursor.isNull(_cursorIndexOfEmottosIp))) {
          _tmpEmitter = new Identity();
          _tmpEmitter.setOs(_cursor.getString(_cursorIndexOfEmottosOs));
          _tmpEmitter.setOsVersion(_cursor.getString(_cursorIndexOfEmottosOsVersion));
          _tmpEmitter.setManufacturer(_cursor.getString(_cursorIndexOfEmottosManufacturer));
          _tmpEmitter.setModel(_cursor.getString(_cursorIndexOfEmottosModel));
          _tmpEmitter.setIdModel(_cursor.getString(_cursorIndexOfEmottosIdModel));
          _tmpEmitter.setAppVersion(_cursor.getString(_cursorIndexOfEmottosAppVersion));
          _tmpEmitter.setImei(_cursor.getString(_cursorIndexOfEmottosImei));
          _tmpEmitter.setMcc(_cursor.getString(_cursorIndexOfEmottosMcc));
          _tmpEmitter.setMnc(_cursor.getString(_cursorIndexOfEmottosMnc));
          // availableSpace is read with getLong and no null check, so this value is used whenever
          // any of the other ten columns is non-null.
          _tmpEmitter.setAvailableSpace(_cursor.getLong(_cursorIndexOfEmottosAvailableSpace));
          _tmpEmitter.setIp(_cursor.getString(_cursorIndexOfEmottosIp));
        } else {
          _tmpEmitter = null;
        }
        final Identity _tmpReceiver;
        // Same rule for the receiver: it stays null only when all 11 target_ columns are NULL.
        if (!(_cursor.isNull(_cursorIndexOfReceiverOs) && _cursor.isNull(_cursorIndexOfReceiverOsVersion) && _cursor.isNull(_cursorIndexOfReceiverManufacturer) && _cursor.isNull(_cursorIndexOfReceiverModel) && _cursor.isNull(_cursorIndexOfReceiverIdModel) && _cursor.isNull(_cursorIndexOfReceiverAppVersion) && _cursor.isNull(_cursorIndexOfReceiverImei) && _cursor.isNull(_cursorIndexOfReceiverMcc) && _cursor.isNull(_cursorIndexOfReceiverMnc) && _cursor.isNull(_cursorIndexOfReceiverAvailableSpace) && _cursor.isNull(_cursorIndexOfReceiverIp))) {
          _tmpReceiver = new Identity();
          _tmpReceiver.setOs(_cursor.getString(_cursorIndexOfReceiverOs));
          _tmpReceiver.setOsVersion(_cursor.getString(_cursorIndexOfReceiverOsVersion));
          _tmpReceiver.setManufacturer(_cursor.getString(_cursorIndexOfReceiverManufacturer));
          _tmpReceiver.setModel(_cursor.getString(_cursorIndexOfReceiverModel));
          _tmpReceiver.setIdModel(_cursor.getString(_cursorIndexOfReceiverIdModel));
          _tmpReceiver.setAppVersion(_cursor.getString(_cursorIndexOfReceiverAppVersion));
          _tmpReceiver.setImei(_cursor.getString(_cursorIndexOfReceiverImei));
          _tmpReceiver.setMcc(_cursor.getString(_cursorIndexOfReceiverMcc));
          _tmpReceiver.setMnc(_cursor.getString(_cursorIndexOfReceiverMnc));
          _tmpReceiver.setAvailableSpace(_cursor.getLong(_cursorIndexOfReceiverAvailableSpace));
          _tmpReceiver.setIp(_cursor.getString(_cursorIndexOfReceiverIp));
        } else {
          _tmpReceiver = null;
        }
        // The id is passed through the constructor; every other field is set through a setter.
        _result = new ActeTransfer(_tmpId);
        _result.setWebserviceState(_cursor.getString(_cursorIndexOfWebserviceState));
        _result.setDateDebut(_cursor.getString(_cursorIndexOfDateDebut));
        _result.setDateFin(_cursor.getString(_cursorIndexOfDateFin));
        _result.setEstimeTime(_cursor.getDouble(_cursorIndexOfEstimeTime));
        // The integer is turned back into a nullable Boolean: NULL gives null, 0 gives false, and
        // any other value gives true, so a stored 2 reads as true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfResult);
        }
        final Boolean _tmpResult;
        if (_tmp == null) {
          _tmpResult = null;
        } else {
          _tmpResult = _tmp != 0;
        }
        _result.setResult(_tmpResult);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAnnulation)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAnnulation);
        }
        final Boolean _tmpAnnulation;
        if (_tmp_1 == null) {
          _tmpAnnulation = null;
        } else {
          _tmpAnnulation = _tmp_1 != 0;
        }
        _result.setAnnulation(_tmpAnnulation);
        _result.setLastTransferDate(_cursor.getString(_cursorIndexOfLastTransferDate));
        _result.setToken(_cursor.getString(_cursorIndexOfToken));
        _result.setIdAcces(_cursor.getString(_cursorIndexOfIdAcces));
        // errorCode is read back as a nullable Integer with getInt; NULL stays null.
        final Integer _tmpErrorCode;
        if (_cursor.isNull(_cursorIndexOfErrorCode)) {
          _tmpErrorCode = null;
        } else {
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        }
        _result.setErrorCode(_tmpErrorCode);
        _result.setErrorMessage(_cursor.getString(_cursorIndexOfErrorMessage));
        _result.setUdid(_cursor.getString(_cursorIndexOfUdid));
        _result.setEmitter(_tmpEmitter);
        _result.setReceiver(_tmpReceiver);
      } else {
        // No matching row gives null rather than an exception, so callers must check for null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up an ActeTransfer by its id. It only finds the row if at least one Categorie row has
   * that acteId; otherwise it returns null even when the ActeTransfer exists.
   */
  @Override
  public ActeTransfer getActeById(final long acteId) {
    // Unlike the source-id lookup, this join has no result filter. Each matching Categorie row
    // repeats the same ActeTransfer columns, so reading only the first row is enough.
    final String _sql = "SELECT at.* FROM ActeTransfer AS at INNER JOIN Categorie c ON c.acteId = at.id WHERE at.id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // acteId is a primitive long, so there is no null case to bind.
    _statement.bindLong(_argIndex, acteId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfWebserviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "webserviceState");
      final int _cursorIndexOfDateDebut = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDebut");
      final int _cursorIndexOfDateFin = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFin");
      final int _cursorIndexOfEstimeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimeTime");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfAnnulation = CursorUtil.getColumnIndexOrThrow(_cursor, "annulation");
      final int _cursorIndexOfLastTransferDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTransferDate");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfIdAcces = CursorUtil.getColumnIndexOrThrow(_cursor, "idAcces");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfUdid = CursorUtil.getColumnIndexOrThrow(_cursor, "udid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmottosOs = CursorUtil.getColumnIndexOrThrow(_cursor, "source_os");
      final int _cursorIndexOfEmottosOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_osVersion");
      final int _cursorIndexOfEmottosManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "source_manufacturer");
      final int _cursorIndexOfEmottosModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_model");
      final int _cursorIndexOfEmottosIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_idModel");
      final int _cursorIndexOfEmottosAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_appVersion");
      final int _cursorIndexOfEmottosImei = CursorUtil.getColumnIndexOrThrow(_cursor, "source_imei");
      final int _cursorIndexOfEmottosMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mcc");
      final int _cursorIndexOfEmottosMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mnc");
      final int _cursorIndexOfEmottosAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "source_availableSpace");
      final int _cursorIndexOfEmottosIp = CursorUtil.getColumnIndexOrThrow(_cursor, "source_ip");
      final int _cursorIndexOfReceiverOs = CursorUtil.getColumnIndexOrThrow(_cursor, "target_os");
      final int _cursorIndexOfReceiverOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_osVersion");
      final int _cursorIndexOfReceiverManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "target_manufacturer");
      final int _cursorIndexOfReceiverModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_model");
      final int _cursorIndexOfReceiverIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_idModel");
      final int _cursorIndexOfReceiverAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_appVersion");
      final int _cursorIndexOfReceiverImei = CursorUtil.getColumnIndexOrThrow(_cursor, "target_imei");
      final int _cursorIndexOfReceiverMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mcc");
      final int _cursorIndexOfReceiverMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mnc");
      final int _cursorIndexOfReceiverAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "target_availableSpace");
      final int _cursorIndexOfReceiverIp = CursorUtil.getColumnIndexOrThrow(_cursor, "target_ip");
      final ActeTransfer _result;
      // Only the first row is read; with three matching Categorie rows, the other two copies are
      // ignored.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Identity _tmpEmitter;
        // Emitter and receiver are rebuilt with the same all-NULL rule as in
        // getActeByUniqueSourceId.
        if (!(_cursor.isNull(_cursorIndexOfEmottosOs) && _cursor.isNull(_cursorIndexOfEmottosOsVersion) && _cursor.isNull(_cursorIndexOfEmottosManufacturer) && _cursor.isNull(_cursorIndexOfEmottosModel) && _cursor.isNull(_cursorIndexOfEmottosIdModel) && _cursor.isNull(_cursorIndexOfEmottosAppVersion) && _cursor.isNull(_cursorIndexOfEmottosImei) && _cursor.isNull(_cursorIndexOfEmottosMcc) && _cursor.isNull(_cursorIndexOfEmottosMnc) && _cursor.isNull(_cursorIndexOfEmottosAvailableSpace) && _cursor.isNull(_cursorIndexOfEmottosIp))) {
          _tmpEmitter = new Identity();
          _tmpEmitter.setOs(_cursor.getString(_cursorIndexOfEmottosOs));
          _tmpEmitter.setOsVersion(_cursor.getString(_cursorIndexOfEmottosOsVersion));
          _tmpEmitter.setManufacturer(_cursor.getString(_cursorIndexOfEmottosManufacturer));
          _tmpEmitter.setModel(_cursor.getString(_cursorIndexOfEmottosModel));
          _tmpEmitter.setIdModel(_cursor.getString(_cursorIndexOfEmottosIdModel));
          _tmpEmitter.setAppVersion(_cursor.getString(_cursorIndexOfEmottosAppVersion));
          _tmpEmitter.setImei(_cursor.getString(_cursorIndexOfEmottosImei));
          _tmpEmitter.setMcc(_cursor.getString(_cursorIndexOfEmottosMcc));
          _tmpEmitter.setMnc(_cursor.getString(_cursorIndexOfEmottosMnc));
          _tmpEmitter.setAvailableSpace(_cursor.getLong(_cursorIndexOfEmottosAvailableSpace));
          _tmpEmitter.setIp(_cursor.getString(_cursorIndexOfEmottosIp));
        } else {
          _tmpEmitter = null;
        }
        final Identity _tmpReceiver;
        if (!(_cursor.isNull(_cursorIndexOfReceiverOs) && _cursor.isNull(_cursorIndexOfReceiverOsVersion) && _cursor.isNull(_cursorIndexOfReceiverManufacturer) && _cursor.isNull(_cursorIndexOfReceiverModel) && _cursor.isNull(_cursorIndexOfReceiverIdModel) && _cursor.isNull(_cursorIndexOfReceiverAppVersion) && _cursor.isNull(_cursorIndexOfReceiverImei) && _cursor.isNull(_cursorIndexOfReceiverMcc) && _cursor.isNull(_cursorIndexOfReceiverMnc) && _cursor.isNull(_cursorIndexOfReceiverAvailableSpace) && _cursor.isNull(_cursorIndexOfReceiverIp))) {
          _tmpReceiver = new Identity();
          _tmpReceiver.setOs(_cursor.getString(_cursorIndexOfReceiverOs));
          _tmpReceiver.setOsVersion(_cursor.getString(_cursorIndexOfReceiverOsVersion));
          _tmpReceiver.setManufacturer(_cursor.getString(_cursorIndexOfReceiverManufacturer));
          _tmpReceiver.setModel(_cursor.getString(_cursorIndexOfReceiverModel));
          _tmpReceiver.setIdModel(_cursor.getString(_cursorIndexOfReceiverIdModel));
          _tmpReceiver.setAppVersion(_cursor.getString(_cursorIndexOfReceiverAppVersion));
          _tmpReceiver.setImei(_cursor.getString(_cursorIndexOfReceiverImei));
          _tmpReceiver.setMcc(_cursor.getString(_cursorIndexOfReceiverMcc));
          _tmpReceiver.setMnc(_cursor.getString(_cursorIndexOfReceiverMnc));
          _tmpReceiver.setAvailableSpace(_cursor.getLong(_cursorIndexOfReceiverAvailableSpace));
          _tmpReceiver.setIp(_cursor.getString(_cursorIndexOfReceiverIp));
        } else {
          _tmpReceiver = null;
        }
        _result = new ActeTransfer(_tmpId);
        _result.setWebserviceState(_cursor.getString(_cursorIndexOfWebserviceState));
        _result.setDateDebut(_cursor.getString(_cursorIndexOfDateDebut));
        _result.setDateFin(_cursor.getString(_cursorIndexOfDateFin));
        _result.setEstimeTime(_cursor.getDouble(_cursorIndexOfEstimeTime));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfResult);
        }
        final Boolean _tmpResult;
        if (_tmp == null) {
          _tmpResult = null;
        } else {
          _tmpResult = _tmp != 0;
        }
        _result.setResult(_tmpResult);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAnnulation)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAnnulation);
        }
        final Boolean _tmpAnnulation;
        if (_tmp_1 == null) {
          _tmpAnnulation = null;
        } else {
          _tmpAnnulation = _tmp_1 != 0;
        }
        _result.setAnnulation(_tmpAnnulation);
        _result.setLastTransferDate(_cursor.getString(_cursorIndexOfLastTransferDate));
        _result.setToken(_cursor.getString(_cursorIndexOfToken));
        _result.setIdAcces(_cursor.getString(_cursorIndexOfIdAcces));
        final Integer _tmpErrorCode;
        if (_cursor.isNull(_cursorIndexOfErrorCode)) {
          _tmpErrorCode = null;
        } else {
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        }
        _result.setErrorCode(_tmpErrorCode);
        _result.setErrorMessage(_cursor.getString(_cursorIndexOfErrorMessage));
        _result.setUdid(_cursor.getString(_cursorIndexOfUdid));
        _result.setEmitter(_tmpEmitter);
        _result.setReceiver(_tmpReceiver);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every ActeTransfer row. An empty table gives an empty list, never null. The query has
   * no ORDER BY, so the list order is whatever SQLite returns.
   */
  @Override
  public List<ActeTransfer> getActes() {
    final String _sql = "SELECT * FROM ActeTransfer";
    // The pooled query needs no argument slots because this SELECT has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfWebserviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "webserviceState");
      final int _cursorIndexOfDateDebut = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDebut");
      final int _cursorIndexOfDateFin = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFin");
      final int _cursorIndexOfEstimeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimeTime");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfAnnulation = CursorUtil.getColumnIndexOrThrow(_cursor, "annulation");
      final int _cursorIndexOfLastTransferDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTransferDate");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfIdAcces = CursorUtil.getColumnIndexOrThrow(_cursor, "idAcces");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfUdid = CursorUtil.getColumnIndexOrThrow(_cursor, "udid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmottosOs = CursorUtil.getColumnIndexOrThrow(_cursor, "source_os");
      final int _cursorIndexOfEmottosOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_osVersion");
      final int _cursorIndexOfEmottosManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "source_manufacturer");
      final int _cursorIndexOfEmottosModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_model");
      final int _cursorIndexOfEmottosIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_idModel");
      final int _cursorIndexOfEmottosAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_appVersion");
      final int _cursorIndexOfEmottosImei = CursorUtil.getColumnIndexOrThrow(_cursor, "source_imei");
      final int _cursorIndexOfEmottosMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mcc");
      final int _cursorIndexOfEmottosMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mnc");
      final int _cursorIndexOfEmottosAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "source_availableSpace");
      final int _cursorIndexOfEmottosIp = CursorUtil.getColumnIndexOrThrow(_cursor, "source_ip");
      final int _cursorIndexOfReceiverOs = CursorUtil.getColumnIndexOrThrow(_cursor, "target_os");
      final int _cursorIndexOfReceiverOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_osVersion");
      final int _cursorIndexOfReceiverManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "target_manufacturer");
      final int _cursorIndexOfReceiverModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_model");
      final int _cursorIndexOfReceiverIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_idModel");
      final int _cursorIndexOfReceiverAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_appVersion");
      final int _cursorIndexOfReceiverImei = CursorUtil.getColumnIndexOrThrow(_cursor, "target_imei");
      final int _cursorIndexOfReceiverMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mcc");
      final int _cursorIndexOfReceiverMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mnc");
      final int _cursorIndexOfReceiverAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "target_availableSpace");
      final int _cursorIndexOfReceiverIp = CursorUtil.getColumnIndexOrThrow(_cursor, "target_ip");
      // The list is sized from the cursor's row count, so adding rows does not need to grow it.
      final List<ActeTransfer> _result = new ArrayList<ActeTransfer>(_cursor.getCount());
      // moveToNext starts before the first row, so every row is read exactly once and an empty
      // cursor skips the loop.
      while(_cursor.moveToNext()) {
        final ActeTransfer _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Identity _tmpEmitter;
        // Each row rebuilds its own emitter and receiver with the all-NULL rule, so one row's
        // identities are never shared with another row.
        if (!(_cursor.isNull(_cursorIndexOfEmottosOs) && _cursor.isNull(_cursorIndexOfEmottosOsVersion) && _cursor.isNull(_cursorIndexOfEmottosManufacturer) && _cursor.isNull(_cursorIndexOfEmottosModel) && _cursor.isNull(_cursorIndexOfEmottosIdModel) && _cursor.isNull(_cursorIndexOfEmottosAppVersion) && _cursor.isNull(_cursorIndexOfEmottosImei) && _cursor.isNull(_cursorIndexOfEmottosMcc) && _cursor.isNull(_cursorIndexOfEmottosMnc) && _cursor.isNull(_cursorIndexOfEmottosAvailableSpace) && _cursor.isNull(_cursorIndexOfEmottosIp))) {
          _tmpEmitter = new Identity();
          _tmpEmitter.setOs(_cursor.getString(_cursorIndexOfEmottosOs));
          _tmpEmitter.setOsVersion(_cursor.getString(_cursorIndexOfEmottosOsVersion));
          _tmpEmitter.setManufacturer(_cursor.getString(_cursorIndexOfEmottosManufacturer));
          _tmpEmitter.setModel(_cursor.getString(_cursorIndexOfEmottosModel));
          _tmpEmitter.setIdModel(_cursor.getString(_cursorIndexOfEmottosIdModel));
          _tmpEmitter.setAppVersion(_cursor.getString(_cursorIndexOfEmottosAppVersion));
          _tmpEmitter.setImei(_cursor.getString(_cursorIndexOfEmottosImei));
          _tmpEmitter.setMcc(_cursor.getString(_cursorIndexOfEmottosMcc));
          _tmpEmitter.setMnc(_cursor.getString(_cursorIndexOfEmottosMnc));
          _tmpEmitter.setAvailableSpace(_cursor.getLong(_cursorIndexOfEmottosAvailableSpace));
          _tmpEmitter.setIp(_cursor.getString(_cursorIndexOfEmottosIp));
        } else {
          _tmpEmitter = null;
        }
        final Identity _tmpReceiver;
        if (!(_cursor.isNull(_cursorIndexOfReceiverOs) && _cursor.isNull(_cursorIndexOfReceiverOsVersion) && _cursor.isNull(_cursorIndexOfReceiverManufacturer) && _cursor.isNull(_cursorIndexOfReceiverModel) && _cursor.isNull(_cursorIndexOfReceiverIdModel) && _cursor.isNull(_cursorIndexOfReceiverAppVersion) && _cursor.isNull(_cursorIndexOfReceiverImei) && _cursor.isNull(_cursorIndexOfReceiverMcc) && _cursor.isNull(_cursorIndexOfReceiverMnc) && _cursor.isNull(_cursorIndexOfReceiverAvailableSpace) && _cursor.isNull(_cursorIndexOfReceiverIp))) {
          _tmpReceiver = new Identity();
          _tmpReceiver.setOs(_cursor.getString(_cursorIndexOfReceiverOs));
          _tmpReceiver.setOsVersion(_cursor.getString(_cursorIndexOfReceiverOsVersion));
          _tmpReceiver.setManufacturer(_cursor.getString(_cursorIndexOfReceiverManufacturer));
          _tmpReceiver.setModel(_cursor.getString(_cursorIndexOfReceiverModel));
          _tmpReceiver.setIdModel(_cursor.getString(_cursorIndexOfReceiverIdModel));
          _tmpReceiver.setAppVersion(_cursor.getString(_cursorIndexOfReceiverAppVersion));
          _tmpReceiver.setImei(_cursor.getString(_cursorIndexOfReceiverImei));
          _tmpReceiver.setMcc(_cursor.getString(_cursorIndexOfReceiverMcc));
          _tmpReceiver.setMnc(_cursor.getString(_cursorIndexOfReceiverMnc));
          _tmpReceiver.setAvailableSpace(_cursor.getLong(_cursorIndexOfReceiverAvailableSpace));
          _tmpReceiver.setIp(_cursor.getString(_cursorIndexOfReceiverIp));
        } else {
          _tmpReceiver = null;
        }
        // Row mapping matches the single-row lookups: the id goes through the constructor and the
        // other fields through setters.
        _item = new ActeTransfer(_tmpId);
        _item.setWebserviceState(_cursor.getString(_cursorIndexOfWebserviceState));
        _item.setDateDebut(_cursor.getString(_cursorIndexOfDateDebut));
        _item.setDateFin(_cursor.getString(_cursorIndexOfDateFin));
        _item.setEstimeTime(_cursor.getDouble(_cursorIndexOfEstimeTime));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfResult);
        }
        final Boolean _tmpResult;
        if (_tmp == null) {
          _tmpResult = null;
        } else {
          _tmpResult = _tmp != 0;
        }
        _item.setResult(_tmpResult);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAnnulation)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAnnulation);
        }
        final Boolean _tmpAnnulation;
        if (_tmp_1 == null) {
          _tmpAnnulation = null;
        } else {
          _tmpAnnulation = _tmp_1 != 0;
        }
        _item.setAnnulation(_tmpAnnulation);
        _item.setLastTransferDate(_cursor.getString(_cursorIndexOfLastTransferDate));
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        _item.setIdAcces(_cursor.getString(_cursorIndexOfIdAcces));
        final Integer _tmpErrorCode;
        if (_cursor.isNull(_cursorIndexOfErrorCode)) {
          _tmpErrorCode = null;
        } else {
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        }
        _item.setErrorCode(_tmpErrorCode);
        _item.setErrorMessage(_cursor.getString(_cursorIndexOfErrorMessage));
        _item.setUdid(_cursor.getString(_cursorIndexOfUdid));
        _item.setEmitter(_tmpEmitter);
        _item.setReceiver(_tmpReceiver);
        // The item is added only after all its fields are set, so the list holds only complete
        // objects.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose webserviceState equals state and whose token is not NULL. A null state
   * binds NULL, and webserviceState = NULL is never true, so it returns an empty list. Rows
   * written by updateWebserviceToken with a null token are left out.
   */
  @Override
  public List<ActeTransfer> getActesByState(final String state) {
    // token IS NOT NULL is evaluated in SQL, so rows without a token never reach the loop below.
    final String _sql = "SELECT * FROM ActeTransfer WHERE webserviceState = ? AND token IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in the state update, NULL is bound separately from strings.
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfWebserviceState = CursorUtil.getColumnIndexOrThrow(_cursor, "webserviceState");
      final int _cursorIndexOfDateDebut = CursorUtil.getColumnIndexOrThrow(_cursor, "dateDebut");
      final int _cursorIndexOfDateFin = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFin");
      final int _cursorIndexOfEstimeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimeTime");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfAnnulation = CursorUtil.getColumnIndexOrThrow(_cursor, "annulation");
      final int _cursorIndexOfLastTransferDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTransferDate");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfIdAcces = CursorUtil.getColumnIndexOrThrow(_cursor, "idAcces");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      final int _cursorIndexOfUdid = CursorUtil.getColumnIndexOrThrow(_cursor, "udid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmottosOs = CursorUtil.getColumnIndexOrThrow(_cursor, "source_os");
      final int _cursorIndexOfEmottosOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_osVersion");
      final int _cursorIndexOfEmottosManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "source_manufacturer");
      final int _cursorIndexOfEmottosModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_model");
      final int _cursorIndexOfEmottosIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "source_idModel");
      final int _cursorIndexOfEmottosAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "source_appVersion");
      final int _cursorIndexOfEmottosImei = CursorUtil.getColumnIndexOrThrow(_cursor, "source_imei");
      final int _cursorIndexOfEmottosMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mcc");
      final int _cursorIndexOfEmottosMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "source_mnc");
      final int _cursorIndexOfEmottosAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "source_availableSpace");
      final int _cursorIndexOfEmottosIp = CursorUtil.getColumnIndexOrThrow(_cursor, "source_ip");
      final int _cursorIndexOfReceiverOs = CursorUtil.getColumnIndexOrThrow(_cursor, "target_os");
      final int _cursorIndexOfReceiverOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_osVersion");
      final int _cursorIndexOfReceiverManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "target_manufacturer");
      final int _cursorIndexOfReceiverModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_model");
      final int _cursorIndexOfReceiverIdModel = CursorUtil.getColumnIndexOrThrow(_cursor, "target_idModel");
      final int _cursorIndexOfReceiverAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "target_appVersion");
      final int _cursorIndexOfReceiverImei = CursorUtil.getColumnIndexOrThrow(_cursor, "target_imei");
      final int _cursorIndexOfReceiverMcc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mcc");
      final int _cursorIndexOfReceiverMnc = CursorUtil.getColumnIndexOrThrow(_cursor, "target_mnc");
      final int _cursorIndexOfReceiverAvailableSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "target_availableSpace");
      final int _cursorIndexOfReceiverIp = CursorUtil.getColumnIndexOrThrow(_cursor, "target_ip");
      // Sized from the cursor's row count; it stays empty when no row has both the state and a
      // token.
      final List<ActeTransfer> _result = new ArrayList<ActeTransfer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ActeTransfer _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final Identity _tmpEmitter;
        // Identity rebuild with the same all-NULL rule as the other read methods; a change to the
        // columns must be made in all four.
        if (!(_cursor.isNull(_cursorIndexOfEmottosOs) && _cursor.isNull(_cursorIndexOfEmottosOsVersion) && _cursor.isNull(_cursorIndexOfEmottosManufacturer) && _cursor.isNull(_cursorIndexOfEmottosModel) && _cursor.isNull(_cursorIndexOfEmottosIdModel) && _cursor.isNull(_cursorIndexOfEmottosAppVersion) && _cursor.isNull(_cursorIndexOfEmottosImei) && _cursor.isNull(_cursorIndexOfEmottosMcc) && _cursor.isNull(_cursorIndexOfEmottosMnc) && _cursor.isNull(_cursorIndexOfEmottosAvailableSpace) && _cursor.isNull(_cursorIndexOfEmottosIp))) {
          _tmpEmitter = new Identity();
          _tmpEmitter.setOs(_cursor.getString(_cursorIndexOfEmottosOs));
          _tmpEmitter.setOsVersion(_cursor.getString(_cursorIndexOfEmottosOsVersion));
          _tmpEmitter.setManufacturer(_cursor.getString(_cursorIndexOfEmottosManufacturer));
          _tmpEmitter.setModel(_cursor.getString(_cursorIndexOfEmottosModel));
          _tmpEmitter.setIdModel(_cursor.getString(_cursorIndexOfEmottosIdModel));
          _tmpEmitter.setAppVersion(_cursor.getString(_cursorIndexOfEmottosAppVersion));
          _tmpEmitter.setImei(_cursor.getString(_cursorIndexOfEmottosImei));
          _tmpEmitter.setMcc(_cursor.getString(_cursorIndexOfEmottosMcc));
          _tmpEmitter.setMnc(_cursor.getString(_cursorIndexOfEmottosMnc));
          _tmpEmitter.setAvailableSpace(_cursor.getLong(_cursorIndexOfEmottosAvailableSpace));
          _tmpEmitter.setIp(_cursor.getString(_cursorIndexOfEmottosIp));
        } else {
          _tmpEmitter = null;
        }
        final Identity _tmpReceiver;
        if (!(_cursor.isNull(_cursorIndexOfReceiverOs) && _cursor.isNull(_cursorIndexOfReceiverOsVersion) && _cursor.isNull(_cursorIndexOfReceiverManufacturer) && _cursor.isNull(_cursorIndexOfReceiverModel) && _cursor.isNull(_cursorIndexOfReceiverIdModel) && _cursor.isNull(_cursorIndexOfReceiverAppVersion) && _cursor.isNull(_cursorIndexOfReceiverImei) && _cursor.isNull(_cursorIndexOfReceiverMcc) && _cursor.isNull(_cursorIndexOfReceiverMnc) && _cursor.isNull(_cursorIndexOfReceiverAvailableSpace) && _cursor.isNull(_cursorIndexOfReceiverIp))) {
          _tmpReceiver = new Identity();
          _tmpReceiver.setOs(_cursor.getString(_cursorIndexOfReceiverOs));
          _tmpReceiver.setOsVersion(_cursor.getString(_cursorIndexOfReceiverOsVersion));
          _tmpReceiver.setManufacturer(_cursor.getString(_cursorIndexOfReceiverManufacturer));
          _tmpReceiver.setModel(_cursor.getString(_cursorIndexOfReceiverModel));
          _tmpReceiver.setIdModel(_cursor.getString(_cursorIndexOfReceiverIdModel));
          _tmpReceiver.setAppVersion(_cursor.getString(_cursorIndexOfReceiverAppVersion));
          _tmpReceiver.setImei(_cursor.getString(_cursorIndexOfReceiverImei));
          _tmpReceiver.setMcc(_cursor.getString(_cursorIndexOfReceiverMcc));
          _tmpReceiver.setMnc(_cursor.getString(_cursorIndexOfReceiverMnc));
          _tmpReceiver.setAvailableSpace(_cursor.getLong(_cursorIndexOfReceiverAvailableSpace));
          _tmpReceiver.setIp(_cursor.getString(_cursorIndexOfReceiverIp));
        } else {
          _tmpReceiver = null;
        }
        _item = new ActeTransfer(_tmpId);
        _item.setWebserviceState(_cursor.getString(_cursorIndexOfWebserviceState));
        _item.setDateDebut(_cursor.getString(_cursorIndexOfDateDebut));
        _item.setDateFin(_cursor.getString(_cursorIndexOfDateFin));
        _item.setEstimeTime(_cursor.getDouble(_cursorIndexOfEstimeTime));
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfResult);
        }
        final Boolean _tmpResult;
        if (_tmp == null) {
          _tmpResult = null;
        } else {
          _tmpResult = _tmp != 0;
        }
        _item.setResult(_tmpResult);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAnnulation)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAnnulation);
        }
        final Boolean _tmpAnnulation;
        if (_tmp_1 == null) {
          _tmpAnnulation = null;
        } else {
          _tmpAnnulation = _tmp_1 != 0;
        }
        _item.setAnnulation(_tmpAnnulation);
        _item.setLastTransferDate(_cursor.getString(_cursorIndexOfLastTransferDate));
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        _item.setIdAcces(_cursor.getString(_cursorIndexOfIdAcces));
        final Integer _tmpErrorCode;
        if (_cursor.isNull(_cursorIndexOfErrorCode)) {
          _tmpErrorCode = null;
        } else {
          _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        }
        _item.setErrorCode(_tmpErrorCode);
        _item.setErrorMessage(_cursor.getString(_cursorIndexOfErrorMessage));
        _item.setUdid(_cursor.getString(_cursorIndexOfUdid));
        _item.setEmitter(_tmpEmitter);
        _item.setReceiver(_tmpReceiver);
        // Each row becomes one list entry in cursor order; nothing here removes duplicates.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released here even when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }
}
