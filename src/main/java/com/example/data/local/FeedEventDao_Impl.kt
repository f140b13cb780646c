/*
 * Stores and reads feed events in the feed_events table of a RoomDatabase. An insert adapter,
 * created in init, upserts batches of events. The three delete methods each prepare, bind, step
 * and close their own statement in a writable transaction through performSuspending. observeFeed
 * wraps its SELECT in createFlow, so collectors receive a new list of at most 100 newest events
 * after each change to feed_events.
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
public class FeedEventDao_Impl(
  __db: RoomDatabase,
) : FeedEventDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFeedEventEntity: EntityInsertAdapter<FeedEventEntity>
  init {
    this.__db = __db
    // INSERT OR REPLACE keys on id, so an event sent again with the same id overwrites the stored
    // row. Within one batch, the last duplicate wins.
    this.__insertAdapterOfFeedEventEntity = object : EntityInsertAdapter<FeedEventEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `feed_events` (`id`,`actorUid`,`actorName`,`actorPhoto`,`habitTitle`,`date`,`createdAtMs`,`state`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FeedEventEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.actorUid)
        statement.bindText(3, entity.actorName)
        statement.bindText(4, entity.actorPhoto)
        statement.bindText(5, entity.habitTitle)
        statement.bindText(6, entity.date)
        // createdAtMs is the only integer column and is bound with bindLong. The other seven slots
        // are text.
        statement.bindLong(7, entity.createdAtMs)
        statement.bindText(8, entity.state)
      }
    }
  }

  /**
   * The batch runs in one transaction, so a failure partway through leaves none of it written.
   */
  public override suspend fun insertAll(events: List<FeedEventEntity>) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfFeedEventEntity.insert(_connection, events)
    }
  }

  public override fun observeFeed(): Flow<List<FeedEventEntity>> {
    // Sorting by createdAtMs DESC before LIMIT keeps the 100 largest timestamps. With 150 stored
    // events, the 50 oldest are left out. Events with equal createdAtMs have no fixed order.
    val _sql: String = "SELECT * FROM feed_events ORDER BY createdAtMs DESC LIMIT 100"
    // Any write to feed_events, including the deletes below, makes the flow query again and emit.
    return createFlow(__db, false, arrayOf("feed_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by name once per run of the query, so a missing column throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfActorUid: Int = getColumnIndexOrThrow(_stmt, "actorUid")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actorName")
        val _columnIndexOfActorPhoto: Int = getColumnIndexOrThrow(_stmt, "actorPhoto")
        val _columnIndexOfHabitTitle: Int = getColumnIndexOrThrow(_stmt, "habitTitle")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "createdAtMs")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _result: MutableList<FeedEventEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FeedEventEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpActorUid: String
          _tmpActorUid = _stmt.getText(_columnIndexOfActorUid)
          val _tmpActorName: String
          _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          val _tmpActorPhoto: String
          _tmpActorPhoto = _stmt.getText(_columnIndexOfActorPhoto)
          val _tmpHabitTitle: String
          _tmpHabitTitle = _stmt.getText(_columnIndexOfHabitTitle)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpCreatedAtMs: Long
          // Read with getLong to match the bindLong write, so millisecond values keep their full
          // range.
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          _item = FeedEventEntity(_tmpId,_tmpActorUid,_tmpActorName,_tmpActorPhoto,_tmpHabitTitle,_tmpDate,_tmpCreatedAtMs,_tmpState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByHabitTitle(habitTitle: String, actorUid: String) {
    // Deletes the actor's events whose title equals habitTitle.
    val _sql: String = "DELETE FROM feed_events WHERE habitTitle = ? AND actorUid = ?"
    // Both bound values must match, so another actor's event with the same title is kept.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, habitTitle)
        _argIndex = 2
        _stmt.bindText(_argIndex, actorUid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all of the actor's events, whatever their title.
   */
  public override suspend fun deleteByActorUid(actorUid: String) {
    val _sql: String = "DELETE FROM feed_events WHERE actorUid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, actorUid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table with one statement, after which observeFeed emits an empty list.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM feed_events"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed because every field maps directly to a text or integer column.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
