/*
 * Implements FriendDailyLogDao on a RoomDatabase by preparing SQLite statements directly on a
 * connection. Writes run through performSuspending, and inserts reuse one adapter built in init.
 * Both reads wrap their query in createFlow, so collectors get a new list after each change to
 * friend_daily_logs. Every method binds arguments by 1-based position and closes its statement in
 * a finally block.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class FriendDailyLogDao_Impl(
  __db: RoomDatabase,
) : FriendDailyLogDao {
  private val __db: RoomDatabase

  /**
   * Reused by every insertLogs call; it holds the insert SQL and the mapping from an entity to its
   * five placeholders.
   */
  private val __insertAdapterOfFriendDailyLogEntity: EntityInsertAdapter<FriendDailyLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFriendDailyLogEntity = object : EntityInsertAdapter<FriendDailyLogEntity>() {
      // OR REPLACE makes a log whose id already exists overwrite the stored row instead of
      // failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `friend_daily_logs` (`id`,`friendUserId`,`date`,`habitId`,`state`) VALUES (?,?,?,?,?)"

      // Bind positions follow the column list in createQuery (id 1, friendUserId 2, date 3,
      // habitId 4, state 5), so reordering one without the other writes values into the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: FriendDailyLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.friendUserId)
        statement.bindText(3, entity.date)
        statement.bindText(4, entity.habitId)
        statement.bindText(5, entity.state)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, so a failure partway through does not
   * leave part of the batch written.
   */
  public override suspend fun insertLogs(logs: List<FriendDailyLogEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFriendDailyLogEntity.insert(_connection, logs)
  }

  public override fun getLogsForDate(date: String): Flow<List<FriendDailyLogEntity>> {
    val _sql: String = "SELECT * FROM friend_daily_logs WHERE date = ?"
    // The table list decides which writes invalidate this query: after an insert or delete on
    // friend_daily_logs the block runs again and emits a fresh list.
    return createFlow(__db, false, arrayOf("friend_daily_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        // Columns are found by name, not by SELECT * order, and a missing column throws rather
        // than filling the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFriendUserId: Int = getColumnIndexOrThrow(_stmt, "friendUserId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfHabitId: Int = getColumnIndexOrThrow(_stmt, "habitId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _result: MutableList<FriendDailyLogEntity> = mutableListOf()
        // step returns false once the rows run out, so a date with no logs yields an empty list,
        // not null.
        while (_stmt.step()) {
          val _item: FriendDailyLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFriendUserId: String
          _tmpFriendUserId = _stmt.getText(_columnIndexOfFriendUserId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpHabitId: String
          _tmpHabitId = _stmt.getText(_columnIndexOfHabitId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          _item = FriendDailyLogEntity(_tmpId,_tmpFriendUserId,_tmpDate,_tmpHabitId,_tmpState)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override fun getLogsBetweenDates(startDate: String, endDate: String):
      Flow<List<FriendDailyLogEntity>> {
    // startDate binds to position 1 and endDate to position 2, so swapped arguments return an
    // empty list rather than an error.
    val _sql: String = "SELECT * FROM friend_daily_logs WHERE date >= ? AND date <= ?"
    return createFlow(__db, false, arrayOf("friend_daily_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, endDate)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFriendUserId: Int = getColumnIndexOrThrow(_stmt, "friendUserId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfHabitId: Int = getColumnIndexOrThrow(_stmt, "habitId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _result: MutableList<FriendDailyLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendDailyLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFriendUserId: String
          _tmpFriendUserId = _stmt.getText(_columnIndexOfFriendUserId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpHabitId: String
          _tmpHabitId = _stmt.getText(_columnIndexOfHabitId)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          _item = FriendDailyLogEntity(_tmpId,_tmpFriendUserId,_tmpDate,_tmpHabitId,_tmpState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step runs the delete, which removes every log for that friend; an unknown id deletes
   * nothing.
   */
  public override suspend fun deleteForFriend(friendUserId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM friend_daily_logs WHERE friendUserId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, friendUserId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteByHabitId(habitId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM friend_daily_logs WHERE habitId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, habitId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * With no WHERE clause, this empties the table, and active collectors of both Flow reads then
   * receive empty lists.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM friend_daily_logs"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Every column is a String, so this DAO declares no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
