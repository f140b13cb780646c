/*
 * Maps rows of the SQLite table friends to FriendEntity objects and back, implementing FriendDao
 * on top of a RoomDatabase. Writes go through one insert adapter built in init, which binds eleven
 * entity fields to the placeholders of an INSERT OR REPLACE statement. Reads prepare a SELECT,
 * resolve each column index by name, step through the rows and rebuild entities field by field.
 * Observable queries use createFlow over the friends table, so they run again whenever that table
 * changes, while the suspend methods run once through performSuspending. Every prepared statement
 * is closed in a finally block, whether the body returns or throws.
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

/**
 * Holds no state beyond the database handle and the insert adapter, both set once in init. Each
 * query method prepares and closes its own statement, so calls never share a statement object.
 */
@Suppress("UNCHECKED_CAST", "RedundantVisibilityModifier", "LocalVariableName")
public class FriendDao_Impl(
  __db: RoomDatabase,
) : FriendDao {
  /**
   * The database every query and write runs against. Methods pass it to performSuspending or
   * createFlow, which supply the connection each block uses.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertFriends for every list it writes.
   */
  private val __insertAdapterOfFriendEntity: EntityInsertAdapter<FriendEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFriendEntity = object : EntityInsertAdapter<FriendEntity>() {
      // OR REPLACE means a row that conflicts with an existing one on a key or unique constraint
      // replaces that row instead of failing. Inserting a friend already stored therefore
      // overwrites all eleven columns rather than throwing. The column order here fixes which
      // placeholder index each field in bind must use.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `friends` (`friendUserId`,`displayName`,`username`,`avatarSeed`,`friendshipStatus`,`photoUrl`,`avatarColor`,`statusMessage`,`isPinned`,`isFavorite`,`isRestricted`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Indexes are one-based and must match the column list in createQuery. For example, index 5
      // lands in friendshipStatus, the column the read queries filter on.
      protected override fun bind(statement: SQLiteStatement, entity: FriendEntity) {
        statement.bindText(1, entity.friendUserId)
        statement.bindText(2, entity.displayName)
        statement.bindText(3, entity.username)
        statement.bindText(4, entity.avatarSeed)
        statement.bindText(5, entity.friendshipStatus)
        statement.bindText(6, entity.photoUrl)
        statement.bindText(7, entity.avatarColor)
        statement.bindText(8, entity.statusMessage)
        // SQLite has no boolean type, so each flag is stored as an integer: true becomes 1 and
        // false becomes 0, widened to Long for bindLong.
        val _tmp: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.isFavorite) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isRestricted) 1 else 0
        statement.bindLong(11, _tmp_2.toLong())
      }
    }
  }

  /**
   * The last two arguments ask for a writable connection inside a transaction, so all rows of one
   * call are written as a single unit. An empty list inserts nothing.
   */
  public override suspend fun insertFriends(friends: List<FriendEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFriendEntity.insert(_connection, friends)
  }

  /**
   * Emits the list of rows whose friendshipStatus is FOLLOWING, and emits again each time the
   * friends table changes. An empty table yields an empty list rather than no emission.
   */
  public override fun getFollowing(): Flow<List<FriendEntity>> {
    val _sql: String = "SELECT * FROM friends WHERE friendshipStatus = 'FOLLOWING'"
    // The table name array tells Room's invalidation tracking which table to watch. A write to
    // friends, such as insertFriends or clearAll, makes the flow rerun this block and emit a fresh
    // list. The false argument means the query is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name rather than assumed from SELECT *, so the mapping still
        // works if the table's column order differs. A column missing from the result makes
        // getColumnIndexOrThrow throw before any row is read.
        val _columnIndexOfFriendUserId: Int = getColumnIndexOrThrow(_stmt, "friendUserId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAvatarSeed: Int = getColumnIndexOrThrow(_stmt, "avatarSeed")
        val _columnIndexOfFriendshipStatus: Int = getColumnIndexOrThrow(_stmt, "friendshipStatus")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfAvatarColor: Int = getColumnIndexOrThrow(_stmt, "avatarColor")
        val _columnIndexOfStatusMessage: Int = getColumnIndexOrThrow(_stmt, "statusMessage")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsRestricted: Int = getColumnIndexOrThrow(_stmt, "isRestricted")
        // The list is filled in step order, which is not fixed because the query has no ORDER BY.
        val _result: MutableList<FriendEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, so zero matching
        // rows leave the list empty.
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpFriendUserId: String
          _tmpFriendUserId = _stmt.getText(_columnIndexOfFriendUserId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAvatarSeed: String
          _tmpAvatarSeed = _stmt.getText(_columnIndexOfAvatarSeed)
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.getText(_columnIndexOfFriendshipStatus)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpAvatarColor: String
          _tmpAvatarColor = _stmt.getText(_columnIndexOfAvatarColor)
          val _tmpStatusMessage: String
          _tmpStatusMessage = _stmt.getText(_columnIndexOfStatusMessage)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so a stored 2 still gives isPinned true; only
          // 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpIsFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_1 != 0
          val _tmpIsRestricted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRestricted).toInt()
          _tmpIsRestricted = _tmp_2 != 0
          // Arguments are positional and follow the FriendEntity constructor order, which is the
          // same order as the insert column list.
          _item = FriendEntity(_tmpFriendUserId,_tmpDisplayName,_tmpUsername,_tmpAvatarSeed,_tmpFriendshipStatus,_tmpPhotoUrl,_tmpAvatarColor,_tmpStatusMessage,_tmpIsPinned,_tmpIsFavorite,_tmpIsRestricted)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs after the list is built or after any read throws, releasing the statement either
        // way.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same query and mapping as getFollowing, but returns a single snapshot instead of a
   * stream, so later changes to friends are not seen.
   */
  public override suspend fun getFollowingOnce(): List<FriendEntity> {
    val _sql: String = "SELECT * FROM friends WHERE friendshipStatus = 'FOLLOWING'"
    // The true, false arguments ask for a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfFriendUserId: Int = getColumnIndexOrThrow(_stmt, "friendUserId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAvatarSeed: Int = getColumnIndexOrThrow(_stmt, "avatarSeed")
        val _columnIndexOfFriendshipStatus: Int = getColumnIndexOrThrow(_stmt, "friendshipStatus")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfAvatarColor: Int = getColumnIndexOrThrow(_stmt, "avatarColor")
        val _columnIndexOfStatusMessage: Int = getColumnIndexOrThrow(_stmt, "statusMessage")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsRestricted: Int = getColumnIndexOrThrow(_stmt, "isRestricted")
        val _result: MutableList<FriendEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpFriendUserId: String
          _tmpFriendUserId = _stmt.getText(_columnIndexOfFriendUserId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAvatarSeed: String
          _tmpAvatarSeed = _stmt.getText(_columnIndexOfAvatarSeed)
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.getText(_columnIndexOfFriendshipStatus)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpAvatarColor: String
          _tmpAvatarColor = _stmt.getText(_columnIndexOfAvatarColor)
          val _tmpStatusMessage: String
          _tmpStatusMessage = _stmt.getText(_columnIndexOfStatusMessage)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpIsFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_1 != 0
          val _tmpIsRestricted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRestricted).toInt()
          _tmpIsRestricted = _tmp_2 != 0
          _item = FriendEntity(_tmpFriendUserId,_tmpDisplayName,_tmpUsername,_tmpAvatarSeed,_tmpFriendshipStatus,_tmpPhotoUrl,_tmpAvatarColor,_tmpStatusMessage,_tmpIsPinned,_tmpIsFavorite,_tmpIsRestricted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams rows whose friendshipStatus is REQUESTED. Like getFollowing, it re-queries and emits
   * again on each change to friends.
   */
  public override fun getRequests(): Flow<List<FriendEntity>> {
    val _sql: String = "SELECT * FROM friends WHERE friendshipStatus = 'REQUESTED'"
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfFriendUserId: Int = getColumnIndexOrThrow(_stmt, "friendUserId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAvatarSeed: Int = getColumnIndexOrThrow(_stmt, "avatarSeed")
        val _columnIndexOfFriendshipStatus: Int = getColumnIndexOrThrow(_stmt, "friendshipStatus")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfAvatarColor: Int = getColumnIndexOrThrow(_stmt, "avatarColor")
        val _columnIndexOfStatusMessage: Int = getColumnIndexOrThrow(_stmt, "statusMessage")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsRestricted: Int = getColumnIndexOrThrow(_stmt, "isRestricted")
        val _result: MutableList<FriendEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpFriendUserId: String
          _tmpFriendUserId = _stmt.getText(_columnIndexOfFriendUserId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAvatarSeed: String
          _tmpAvatarSeed = _stmt.getText(_columnIndexOfAvatarSeed)
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.getText(_columnIndexOfFriendshipStatus)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpAvatarColor: String
          _tmpAvatarColor = _stmt.getText(_columnIndexOfAvatarColor)
          val _tmpStatusMessage: String
          _tmpStatusMessage = _stmt.getText(_columnIndexOfStatusMessage)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpIsFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_1 != 0
          val _tmpIsRestricted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRestricted).toInt()
          _tmpIsRestricted = _tmp_2 != 0
          _item = FriendEntity(_tmpFriendUserId,_tmpDisplayName,_tmpUsername,_tmpAvatarSeed,_tmpFriendshipStatus,_tmpPhotoUrl,_tmpAvatarColor,_tmpStatusMessage,_tmpIsPinned,_tmpIsFavorite,_tmpIsRestricted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row whose friendUserId equals the argument, or null when there is none.
   */
  public override suspend fun getFriend(friendUserId: String): FriendEntity? {
    // LIMIT 1 stops the query at the first match, so even if several rows shared the id, only one
    // would be read.
    val _sql: String = "SELECT * FROM friends WHERE friendUserId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the id to the single placeholder at index 1 as a parameter rather than splicing it
        // into the SQL text.
        _stmt.bindText(_argIndex, friendUserId)
        val _columnIndexOfFriendUserId: Int = getColumnIndexOrThrow(_stmt, "friendUserId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfAvatarSeed: Int = getColumnIndexOrThrow(_stmt, "avatarSeed")
        val _columnIndexOfFriendshipStatus: Int = getColumnIndexOrThrow(_stmt, "friendshipStatus")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfAvatarColor: Int = getColumnIndexOrThrow(_stmt, "avatarColor")
        val _columnIndexOfStatusMessage: Int = getColumnIndexOrThrow(_stmt, "statusMessage")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
        val _columnIndexOfIsRestricted: Int = getColumnIndexOrThrow(_stmt, "isRestricted")
        val _result: FriendEntity?
        if (_stmt.step()) {
          val _tmpFriendUserId: String
          _tmpFriendUserId = _stmt.getText(_columnIndexOfFriendUserId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpAvatarSeed: String
          _tmpAvatarSeed = _stmt.getText(_columnIndexOfAvatarSeed)
          val _tmpFriendshipStatus: String
          _tmpFriendshipStatus = _stmt.getText(_columnIndexOfFriendshipStatus)
          val _tmpPhotoUrl: String
          _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          val _tmpAvatarColor: String
          _tmpAvatarColor = _stmt.getText(_columnIndexOfAvatarColor)
          val _tmpStatusMessage: String
          _tmpStatusMessage = _stmt.getText(_columnIndexOfStatusMessage)
          val _tmpIsPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp != 0
          val _tmpIsFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
          _tmpIsFavorite = _tmp_1 != 0
          val _tmpIsRestricted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsRestricted).toInt()
          _tmpIsRestricted = _tmp_2 != 0
          _result = FriendEntity(_tmpFriendUserId,_tmpDisplayName,_tmpUsername,_tmpAvatarSeed,_tmpFriendshipStatus,_tmpPhotoUrl,_tmpAvatarColor,_tmpStatusMessage,_tmpIsPinned,_tmpIsFavorite,_tmpIsRestricted)
        } else {
          // A missing row, such as an id never inserted or one already removed by deleteByUserId,
          // gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with the given friendUserId. An id with no row deletes nothing and does not
   * throw.
   */
  public override suspend fun deleteByUserId(friendUserId: String): Unit {
    val _sql: String = "DELETE FROM friends WHERE friendUserId = ?"
    // Runs writable and inside a transaction, with the same settings insertFriends uses.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, friendUserId)
        // A DELETE produces no result rows, so one step executes it completely, and the returned
        // boolean is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the friends table. Because createFlow watches that table, any open getFollowing and
   * getRequests flows then emit empty lists.
   */
  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM friends"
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
   * An empty list means this DAO needs no type converters, since every column is read and written
   * as text or as an integer flag.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
