/*
 * Implements HabitDao on Room. The insert, delete and update adapters are built once in init and
 * reuse bindHabit for column positions, while every SELECT * read goes through readHabits. Writes
 * run in a read-write transaction through performSuspending, and one-shot reads run read-only
 * without a transaction. getActiveHabits returns a Flow that Room reruns whenever the habits table
 * is invalidated.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class HabitDao_Impl(
  __db: RoomDatabase,
) : HabitDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHabitEntity: EntityInsertAdapter<HabitEntity>

  private val __deleteAdapterOfHabitEntity: EntityDeleteOrUpdateAdapter<HabitEntity>

  private val __updateAdapterOfHabitEntity: EntityDeleteOrUpdateAdapter<HabitEntity>
  init {
    this.__db = __db
    // With OR REPLACE, a row that violates a uniqueness constraint replaces the existing one
    // rather than making the insert fail.
    this.__insertAdapterOfHabitEntity = object : EntityInsertAdapter<HabitEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `habits` (`id`,`title`,`category`,`suggestedTime`,`isCore`,`isActive`,`sortOrder`,`ownerId`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: HabitEntity) {
        bindHabit(statement, entity)
      }
    }
    // Deletes by id only; the other fields of the passed entity are ignored.
    this.__deleteAdapterOfHabitEntity = object : EntityDeleteOrUpdateAdapter<HabitEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `habits` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: HabitEntity) {
        statement.bindText(1, entity.id)
      }
    }
    // With OR ABORT, a constraint violation fails the update. Because the WHERE clause uses the
    // same id as the SET, an update cannot change a habit's id.
    this.__updateAdapterOfHabitEntity = object : EntityDeleteOrUpdateAdapter<HabitEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `habits` SET `id` = ?,`title` = ?,`category` = ?,`suggestedTime` = ?,`isCore` = ?,`isActive` = ?,`sortOrder` = ?,`ownerId` = ? WHERE `id` = ?"

      // Positions 1 to 8 are the columns, 9 is the id of the row to update.
      protected override fun bind(statement: SQLiteStatement, entity: HabitEntity) {
        bindHabit(statement, entity)
        statement.bindText(9, entity.id)
      }
    }
  }

  /**
   * Binds the eight columns in the order of the INSERT and UPDATE column lists, at positions 1 to
   * 8. Booleans go in as 1 or 0, sortOrder as a long, and a null suggestedTime as SQL NULL.
   */
  private fun bindHabit(statement: SQLiteStatement, entity: HabitEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.category)
    val _tmpSuggestedTime: String? = entity.suggestedTime
    if (_tmpSuggestedTime == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpSuggestedTime)
    }
    statement.bindLong(5, if (entity.isCore) 1L else 0L)
    statement.bindLong(6, if (entity.isActive) 1L else 0L)
    statement.bindLong(7, entity.sortOrder.toLong())
    statement.bindText(8, entity.ownerId)
  }

  /**
   * Reads every row of a SELECT * over habits; column indexes are resolved by name.
   */
  private fun readHabits(_stmt: SQLiteStatement): MutableList<HabitEntity> {
    // getColumnIndexOrThrow fails if a column is missing from the result, which ties every caller
    // to a SELECT * over habits.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
    val _columnIndexOfSuggestedTime: Int = getColumnIndexOrThrow(_stmt, "suggestedTime")
    val _columnIndexOfIsCore: Int = getColumnIndexOrThrow(_stmt, "isCore")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
    val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
    val _result: MutableList<HabitEntity> = mutableListOf()
    // Builds one entity per row, in result order; no rows gives an empty list. Any nonzero isCore
    // or isActive reads back as true, so 1 becomes true and 0 false.
    while (_stmt.step()) {
      val _tmpSuggestedTime: String?
      if (_stmt.isNull(_columnIndexOfSuggestedTime)) {
        _tmpSuggestedTime = null
      } else {
        _tmpSuggestedTime = _stmt.getText(_columnIndexOfSuggestedTime)
      }
      _result.add(HabitEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfTitle),
          _stmt.getText(_columnIndexOfCategory), _tmpSuggestedTime,
          _stmt.getLong(_columnIndexOfIsCore).toInt() != 0,
          _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
          _stmt.getLong(_columnIndexOfSortOrder).toInt(), _stmt.getText(_columnIndexOfOwnerId)))
    }
    return _result
  }

  /**
   * The whole list is inserted inside one write transaction.
   */
  public override suspend fun insertHabits(habits: List<HabitEntity>) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfHabitEntity.insert(_connection, habits)
    }
  }

  public override suspend fun deleteHabit(habit: HabitEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfHabitEntity.handle(_connection, habit)
    }
  }

  public override suspend fun updateHabit(habit: HabitEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfHabitEntity.handle(_connection, habit)
    }
  }

  public override fun getActiveHabits(ownerId: String): Flow<List<HabitEntity>> {
    // Scoped to one owner and sorted by sortOrder, so rows with sortOrder 0, 2 and 5 come back in
    // that order; inactive habits are left out.
    val _sql: String = "SELECT * FROM habits WHERE ownerId = ? AND isActive = 1 ORDER BY sortOrder ASC"
    // Room reruns this query and emits a fresh list whenever a write touches the habits table.
    return createFlow(__db, false, arrayOf("habits")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        readHabits(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getHabitById(id: String): HabitEntity? {
    val _sql: String = "SELECT * FROM habits WHERE id = ? LIMIT 1"
    // Read-only and outside a transaction; LIMIT 1 plus firstOrNull gives null when no habit has
    // this id.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        readHabits(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the owner's habits whose isCore matches the flag: false removes only the non-core
   * ones, true only the core ones. A single step runs the DELETE.
   */
  public override suspend fun deleteCustomHabits(ownerId: String, isCore: Boolean) {
    val _sql: String = "DELETE FROM habits WHERE ownerId = ? AND isCore = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, if (isCore) 1L else 0L)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getHabitCount(ownerId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM habits WHERE ownerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        val _result: Int
        // COUNT(*) always yields one row, which holds 0 for an owner with no habits; the else
        // branch only guards an empty result.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getActiveHabitsWithReminders(): List<HabitEntity> {
    // Not limited to one owner: every active habit with a suggestedTime is returned, from all
    // owners.
    val _sql: String = "SELECT * FROM habits WHERE isActive = 1 AND suggestedTime IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readHabits(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps directly to text, a long or null.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
