/*
 * Implements CategoryDAO on a Room database for Categorie rows. The constructor builds three
 * statements once: an INSERT OR REPLACE adapter and a whole-row UPDATE adapter, which both map
 * every Categorie property to a column, and a shared partial UPDATE that finds rows by acteId and
 * type. The insert and bulk update methods each run their adapter inside one transaction.
 * updateCategory acquires the shared statement, runs it in its own transaction and then releases
 * it. getCategoriesByActeId reads rows through a cursor into new Categorie objects. Booleans are
 * stored as 0/1 integers, and a nullable result is kept as SQL NULL.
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

import com.privoria.phone2phone.model.Categorie;

import java.util.ArrayList;
import java.util.List;

public final class CategoryDAO_Impl implements CategoryDAO {
  /**
   * Database that owns every statement below; each public method first asserts it is not inside a
   * suspending transaction.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Categorie; because the query is INSERT OR REPLACE, a row whose key conflicts
   * with an existing row replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<Categorie> __insertionAdapterOfCategorie;

  /**
   * Rewrites every column of the row whose id matches the entity's id; OR ABORT makes a constraint
   * failure abort the statement.
   */
  private final EntityDeletionOrUpdateAdapter<Categorie> __updateAdapterOfCategorie;

  /**
   * One reusable statement for the partial update in updateCategory; every acquire must be paired
   * with a release so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateCategory;

  public CategoryDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategorie = new EntityInsertionAdapter<Categorie>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 11 in bind below, so adding or reordering
        // a column means changing both places.
        return "INSERT OR REPLACE INTO `Categorie`(`acteId`,`type`,`isSelected`,`size`,`nbToRestore`,`nbRestored`,`result`,`lastTransferDate`,`nbUnexportedElements`,`filtre`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Categorie value) {
        // The nullable wrapper properties (acteId, type, result, lastTransferDate, filtre, id)
        // bind NULL when absent, while the primitive ones are bound directly.
        if (value.getActeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getActeId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        final int _tmp;
        // true is stored as 1 and false as 0; getCategoriesByActeId reads any non-zero value back
        // as true.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getSize());
        stmt.bindLong(5, value.getNbToRestore());
        stmt.bindLong(6, value.getNbRestored());
        // result is a nullable Boolean, so all three states survive the round trip: null becomes
        // SQL NULL, true becomes 1 and false becomes 0.
        final Integer _tmp_1;
        if (value.getResult() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getResult() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        if (value.getLastTransferDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastTransferDate());
        }
        stmt.bindLong(9, value.getNbUnexportedElements());
        if (value.getFiltre() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFiltre());
        }
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
      }
    };
    this.__updateAdapterOfCategorie = new EntityDeletionOrUpdateAdapter<Categorie>(__db) {
      @Override
      public String createQuery() {
        // The twelfth parameter is the WHERE id; the SET list also writes id with that same value,
        // so the row keeps its key.
        return "UPDATE OR ABORT `Categorie` SET `acteId` = ?,`type` = ?,`isSelected` = ?,`size` = ?,`nbToRestore` = ?,`nbRestored` = ?,`result` = ?,`lastTransferDate` = ?,`nbUnexportedElements` = ?,`filtre` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Categorie value) {
        if (value.getActeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getActeId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindDouble(4, value.getSize());
        stmt.bindLong(5, value.getNbToRestore());
        stmt.bindLong(6, value.getNbRestored());
        final Integer _tmp_1;
        if (value.getResult() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getResult() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        if (value.getLastTransferDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLastTransferDate());
        }
        stmt.bindLong(9, value.getNbUnexportedElements());
        if (value.getFiltre() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFiltre());
        }
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getId());
        }
        // Parameter 12 repeats the id for the WHERE clause; a null id binds NULL, and because id =
        // NULL is never true in SQL, no row changes for that entity.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only three counters change. Rows are matched by acteId and type, not by id, so every row
        // that matches both is updated.
        final String _query = "UPDATE Categorie SET nbRestored = ?, result = ?, nbUnexportedElements = ? WHERE acteId = ? AND type = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertCategories(List<Categorie> localCategories) {
    // The whole list is inserted in one transaction, so a failure on any item rolls back all of
    // them; the result holds one row id per input entity, in input order.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfCategorie.insertAndReturnIdsList(localCategories);
      // Without this mark, endTransaction in the finally block rolls the batch back; an exception
      // from the adapter skips this line and so discards the partial work.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCategories(List<Categorie> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the whole-row UPDATE once for each entity; an entity with no matching
      // id changes nothing and raises no error.
      __updateAdapterOfCategorie.handleMultiple(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCategory(String type, long acteId, int newNbRestored, boolean newResult,
      int newNbUnexportedElements) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and released in the finally
    // block, so it is returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategory.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newNbRestored);
    _argIndex = 2;
    final int _tmp;
    // Example: updateCategory("sms", 7, 12, true, 0) binds nbRestored=12, result=1,
    // nbUnexportedElements=0, acteId=7 and type='sms'.
    _tmp = newResult ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, newNbUnexportedElements);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, acteId);
    _argIndex = 5;
    // A null type binds NULL, and because type = NULL is never true, no row matches in that case.
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCategory.release(_stmt);
    }
  }

  @Override
  public List<Categorie> getCategoriesByActeId(long actId) {
    // SQLite treats == the same as =, so rows whose acteId is NULL are never returned.
    final String _sql = "SELECT * FROM Categorie WHERE acteId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, actId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column index is looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of silently reading the wrong column.
      final int _cursorIndexOfActeId = CursorUtil.getColumnIndexOrThrow(_cursor, "acteId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfNbToRestore = CursorUtil.getColumnIndexOrThrow(_cursor, "nbToRestore");
      final int _cursorIndexOfNbRestored = CursorUtil.getColumnIndexOrThrow(_cursor, "nbRestored");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfLastTransferDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTransferDate");
      final int _cursorIndexOfNbUnexportedElements = CursorUtil.getColumnIndexOrThrow(_cursor, "nbUnexportedElements");
      final int _cursorIndexOfFiltre = CursorUtil.getColumnIndexOrThrow(_cursor, "filtre");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized to the row count, so it never grows inside the loop; with no rows, an
      // empty list is returned, never null.
      final List<Categorie> _result = new ArrayList<Categorie>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _tmpActeId;
        if (_cursor.isNull(_cursorIndexOfActeId)) {
          _tmpActeId = null;
        } else {
          _tmpActeId = _cursor.getLong(_cursorIndexOfActeId);
        }
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        // The id is passed through the constructor and every other column through a setter, so
        // Categorie must keep that constructor and these setters.
        final Categorie _item = new Categorie(_tmpId);
        _item.setActeId(_tmpActeId);
        final String _tmpType;
        // getString returns null for a NULL column, so type, lastTransferDate and filtre keep
        // their null without an isNull check.
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final double _tmpSize;
        _tmpSize = _cursor.getDouble(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final int _tmpNbToRestore;
        _tmpNbToRestore = _cursor.getInt(_cursorIndexOfNbToRestore);
        _item.setNbToRestore(_tmpNbToRestore);
        final int _tmpNbRestored;
        _tmpNbRestored = _cursor.getInt(_cursorIndexOfNbRestored);
        _item.setNbRestored(_tmpNbRestored);
        final Boolean _tmpResult;
        final Integer _tmp_1;
        // isNull is checked first so a NULL result stays null; any non-zero integer then becomes
        // true.
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfResult);
        }
        if (_tmp_1 == null) {
          _tmpResult = null;
        } else {
          _tmpResult = _tmp_1 != 0;
        }
        _item.setResult(_tmpResult);
        final String _tmpLastTransferDate;
        _tmpLastTransferDate = _cursor.getString(_cursorIndexOfLastTransferDate);
        _item.setLastTransferDate(_tmpLastTransferDate);
        final int _tmpNbUnexportedElements;
        _tmpNbUnexportedElements = _cursor.getInt(_cursorIndexOfNbUnexportedElements);
        _item.setNbUnexportedElements(_tmpNbUnexportedElements);
        final String _tmpFiltre;
        _tmpFiltre = _cursor.getString(_cursorIndexOfFiltre);
        _item.setFiltre(_tmpFiltre);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the query statement are released in finally, so neither leaks when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
