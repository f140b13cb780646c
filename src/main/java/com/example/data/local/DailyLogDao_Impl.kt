/*
 * Reads and writes the daily_logs table through a RoomDatabase using hand-bound SQL. Writes go
 * through performSuspending on a writable connection inside a transaction. The two reads are
 * wrapped in createFlow, so collectors get a fresh list whenever daily_logs changes. One insert
 * adapter, built in init, serves both insert methods. Each read or delete prepares its own
 * statement and closes it in finally, even when binding or stepping throws.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class DailyLogDao_Impl(
  __db: RoomDatabase,
) : DailyLogDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDailyLogEntity: EntityInsertAdapter<DailyLogEntity>
  init {
    this.__db = __db
    // INSERT OR REPLACE keys on id, so inserting id "a" twice leaves one row that holds the second
    // entity's values, with no failure.
    this.__insertAdapterOfDailyLogEntity = object : EntityInsertAdapter<DailyLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_logs` (`id`,`date`,`habitId`,`state`,`ownerId`) VALUES (?,?,?,?,?)"

      // Slots are 1-based and follow the column order in createQuery. Changing the order on only
      // one side would put values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: DailyLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.date)
        statement.bindText(3, entity.habitId)
        statement.bindText(4, entity.state)
        statement.bindText(5, entity.ownerId)
      }
    }
  }

  public override suspend fun insertLog(log: DailyLogEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfDailyLogEntity.insert(_connection, log)
    }
  }

  /**
   * The whole list is written in one transaction, so an exception midway rolls back the rows
   * already written from it. If the list repeats an id, the last entity with that id wins.
   */
  public override suspend fun insertLogs(logs: List<DailyLogEntity>) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfDailyLogEntity.insert(_connection, logs)
    }
  }

  /**
   * Matches date text exactly. With no ORDER BY, row order is not fixed by the query.
   */
  public override fun getLogsForDate(ownerId: String, date: String): Flow<List<DailyLogEntity>> {
    val _sql: String = "SELECT * FROM daily_logs WHERE ownerId = ? AND date = ?"
    // Listing daily_logs makes the query run again after any write to the table, even writes for
    // other owners or dates.
    return createFlow(__db, false, arrayOf("daily_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, date)
        // Column positions are looked up by name once, before the loop, and the lookup throws if
        // SELECT * no longer returns that column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfHabitId: Int = getColumnIndexOrThrow(_stmt, "habitId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _result: MutableList<DailyLogEntity> = mutableListOf()
        // step() returns false after the last row, so a query with no matches emits an empty list.
        while (_stmt.step()) {
          val _item: DailyLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpHabitId: String
          _tmpHabitId = _stmt.getText(_columnIndexOfHabitId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          _item = DailyLogEntity(_tmpId,_tmpDate,_tmpHabitId,_tmpState,_tmpOwnerId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLogsForMonth(ownerId: String, monthPrefix: String): Flow<List<DailyLogEntity>> {
    // The bound prefix is joined with '%' in SQL, so a prefix "X" becomes the pattern "X%" and
    // matches every date that starts with X. By SQLite default, ASCII letters compare
    // case-insensitively.
    val _sql: String = "SELECT * FROM daily_logs WHERE ownerId = ? AND date LIKE ? || '%'"
    return createFlow(__db, false, arrayOf("daily_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, monthPrefix)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfHabitId: Int = getColumnIndexOrThrow(_stmt, "habitId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _result: MutableList<DailyLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpHabitId: String
          _tmpHabitId = _stmt.getText(_columnIndexOfHabitId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          _item = DailyLogEntity(_tmpId,_tmpDate,_tmpHabitId,_tmpState,_tmpOwnerId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the habit's logs for every owner. A habitId with no rows deletes nothing and raises no
   * error.
   */
  public override suspend fun deleteByHabitId(habitId: String) {
    val _sql: String = "DELETE FROM daily_logs WHERE habitId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, habitId)
        // A single step() runs the DELETE. Its boolean result is ignored because a DELETE returns
        // no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every log of this owner across all habits and dates, in one transaction.
   */
  public override suspend fun deleteByOwnerId(ownerId: String) {
    val _sql: String = "DELETE FROM daily_logs WHERE ownerId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed because every column is plain text.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
