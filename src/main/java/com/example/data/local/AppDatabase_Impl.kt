/*
 * Implements the Room database over five tables: habits, daily_logs, friends, friend_daily_logs
 * and feed_events. It hands Room an open delegate, an invalidation tracker and the DAO instances.
 * When the file is opened, Room uses the delegate to create the tables in a new file or to check
 * an existing file against the expected columns, stopping at the first table that differs. The
 * same five table names recur in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means changing every
 * one of those places together.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is held in a Kotlin lazy, so its implementation is built on the first call to the
   * matching accessor and then reused. The default lazy mode synchronizes that first build, so
   * concurrent callers receive the same instance.
   */
  private val _habitDao: Lazy<HabitDao> = lazy {
    HabitDao_Impl(this)
  }

  private val _dailyLogDao: Lazy<DailyLogDao> = lazy {
    DailyLogDao_Impl(this)
  }

  private val _friendDao: Lazy<FriendDao> = lazy {
    FriendDao_Impl(this)
  }

  private val _friendDailyLogDao: Lazy<FriendDailyLogDao> = lazy {
    FriendDailyLogDao_Impl(this)
  }

  private val _feedEventDao: Lazy<FeedEventDao> = lazy {
    FeedEventDao_Impl(this)
  }

  /**
   * The first argument, 7, is the schema version. The first hash is also written into
   * room_master_table by createAllTables, and Room compares the stored hash against it on later
   * opens.
   */
  public override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "48bd5eff07cce2dc1f666c9dadf12144", "3616aa9c585cbb06008a2e6e4105cd57") {
      // Room calls this when the database is first created. Every statement uses IF NOT EXISTS, so
      // running it again does not fail on tables already present. Each table has a single TEXT
      // primary key and no foreign keys or indexes, which is exactly what onValidateSchema
      // expects.
      public override fun createAllTables(connection: SQLiteConnection) {
        // suggestedTime is the only column in the whole schema without NOT NULL; isCore, isActive
        // and sortOrder are stored as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `habits` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `suggestedTime` TEXT, `isCore` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `ownerId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_logs` (`id` TEXT NOT NULL, `date` TEXT NOT NULL, `habitId` TEXT NOT NULL, `state` TEXT NOT NULL, `ownerId` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `friends` (`friendUserId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `username` TEXT NOT NULL, `avatarSeed` TEXT NOT NULL, `friendshipStatus` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, `avatarColor` TEXT NOT NULL, `statusMessage` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isRestricted` INTEGER NOT NULL, PRIMARY KEY(`friendUserId`))")
        // Unlike daily_logs, this table has no ownerId column; rows are tied to a friend through
        // friendUserId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `friend_daily_logs` (`id` TEXT NOT NULL, `friendUserId` TEXT NOT NULL, `date` TEXT NOT NULL, `habitId` TEXT NOT NULL, `state` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `feed_events` (`id` TEXT NOT NULL, `actorUid` TEXT NOT NULL, `actorName` TEXT NOT NULL, `actorPhoto` TEXT NOT NULL, `habitTitle` TEXT NOT NULL, `date` TEXT NOT NULL, `createdAtMs` INTEGER NOT NULL, `state` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single hash row even if this runs more than once. The hash
        // here must equal the one passed to the delegate above, or the next open will see a
        // mismatch.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '48bd5eff07cce2dc1f666c9dadf12144')")
      }

      // Drops only the five entity tables and leaves room_master_table in place. When data is
      // discarded rather than migrated, createAllTables runs afterwards and rewrites the hash row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `habits`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `friends`")
        connection.execSQL("DROP TABLE IF EXISTS `friend_daily_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `feed_events`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on every open, so observers such as the Flow queries in
      // DailyLogDao are notified when the tracked tables change.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Before migrations run, this removes any full-text-search sync triggers; this schema itself
      // declares no FTS tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks each table in a fixed order by building the expected TableInfo and comparing it
      // with what read finds in the live file. The first mismatch returns a failed result, and the
      // remaining tables are not checked. Columns must agree on name, type, nullability and
      // primary-key position, and the foreign-key and index sets must also match; those sets are
      // empty here.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsHabits: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, NOT NULL flag, position in the primary
        // key, default value and where the definition came from. For example, id is the sole key
        // column, so it gets 1, while every other column gets 0.
        _columnsHabits.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHabits.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHabits.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Passing false for NOT NULL mirrors the nullable suggestedTime in createAllTables;
        // changing only one side makes validation fail.
        _columnsHabits.put("suggestedTime", TableInfo.Column("suggestedTime", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHabits.put("isCore", TableInfo.Column("isCore", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHabits.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHabits.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHabits.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty; a foreign key or index added to createAllTables must also be added
        // here, or the comparison fails.
        val _foreignKeysHabits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHabits: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHabits: TableInfo = TableInfo("habits", _columnsHabits, _foreignKeysHabits,
            _indicesHabits)
        // Reads the actual columns, keys and indexes of habits from the open connection for
        // comparison.
        val _existingHabits: TableInfo = read(connection, "habits")
        // The failure message names the table and its entity class, followed by the expected and
        // found descriptions, so both schemas can be compared side by side.
        if (!_infoHabits.equals(_existingHabits)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |habits(com.example.data.local.HabitEntity).
              | Expected:
              |""".trimMargin() + _infoHabits + """
              |
              | Found:
              |""".trimMargin() + _existingHabits)
        }
        // daily_logs is checked only after habits has matched; ownerId must exist here, unlike in
        // friend_daily_logs.
        val _columnsDailyLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLogs.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLogs.put("habitId", TableInfo.Column("habitId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLogs.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyLogs.put("ownerId", TableInfo.Column("ownerId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyLogs: TableInfo = TableInfo("daily_logs", _columnsDailyLogs,
            _foreignKeysDailyLogs, _indicesDailyLogs)
        val _existingDailyLogs: TableInfo = read(connection, "daily_logs")
        if (!_infoDailyLogs.equals(_existingDailyLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_logs(com.example.data.local.DailyLogEntity).
              | Expected:
              |""".trimMargin() + _infoDailyLogs + """
              |
              | Found:
              |""".trimMargin() + _existingDailyLogs)
        }
        // The key column here is friendUserId, so it alone has primary-key position 1.
        val _columnsFriends: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFriends.put("friendUserId", TableInfo.Column("friendUserId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("username", TableInfo.Column("username", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("avatarSeed", TableInfo.Column("avatarSeed", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("friendshipStatus", TableInfo.Column("friendshipStatus", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("photoUrl", TableInfo.Column("photoUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("avatarColor", TableInfo.Column("avatarColor", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("statusMessage", TableInfo.Column("statusMessage", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("isPinned", TableInfo.Column("isPinned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("isRestricted", TableInfo.Column("isRestricted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFriends: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFriends: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFriends: TableInfo = TableInfo("friends", _columnsFriends, _foreignKeysFriends,
            _indicesFriends)
        val _existingFriends: TableInfo = read(connection, "friends")
        if (!_infoFriends.equals(_existingFriends)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |friends(com.example.data.local.FriendEntity).
              | Expected:
              |""".trimMargin() + _infoFriends + """
              |
              | Found:
              |""".trimMargin() + _existingFriends)
        }
        // Five columns, with no ownerId, matching the friend_daily_logs statement in
        // createAllTables.
        val _columnsFriendDailyLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFriendDailyLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendDailyLogs.put("friendUserId", TableInfo.Column("friendUserId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendDailyLogs.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendDailyLogs.put("habitId", TableInfo.Column("habitId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendDailyLogs.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFriendDailyLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFriendDailyLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFriendDailyLogs: TableInfo = TableInfo("friend_daily_logs",
            _columnsFriendDailyLogs, _foreignKeysFriendDailyLogs, _indicesFriendDailyLogs)
        val _existingFriendDailyLogs: TableInfo = read(connection, "friend_daily_logs")
        if (!_infoFriendDailyLogs.equals(_existingFriendDailyLogs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |friend_daily_logs(com.example.data.local.FriendDailyLogEntity).
              | Expected:
              |""".trimMargin() + _infoFriendDailyLogs + """
              |
              | Found:
              |""".trimMargin() + _existingFriendDailyLogs)
        }
        // createdAtMs is the only INTEGER column in feed_events; every other column is non-null
        // TEXT.
        val _columnsFeedEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFeedEvents.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("actorUid", TableInfo.Column("actorUid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("actorName", TableInfo.Column("actorName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("actorPhoto", TableInfo.Column("actorPhoto", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("habitTitle", TableInfo.Column("habitTitle", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("createdAtMs", TableInfo.Column("createdAtMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedEvents.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFeedEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFeedEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFeedEvents: TableInfo = TableInfo("feed_events", _columnsFeedEvents,
            _foreignKeysFeedEvents, _indicesFeedEvents)
        val _existingFeedEvents: TableInfo = read(connection, "feed_events")
        if (!_infoFeedEvents.equals(_existingFeedEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |feed_events(com.example.data.local.FeedEventEntity).
              | Expected:
              |""".trimMargin() + _infoFeedEvents + """
              |
              | Found:
              |""".trimMargin() + _existingFeedEvents)
        }
        // Reached only when all five tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Both maps are empty because this schema has no FTS shadow tables and no views. A table left
   * out of this list would change without notifying observers.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "habits", "daily_logs", "friends",
        "friend_daily_logs", "feed_events")
  }

  public override fun clearAllTables() {
    // Empties all five tables through the base class; false matches the absence of foreign keys in
    // this schema.
    super.performClear(false, "habits", "daily_logs", "friends", "friend_daily_logs", "feed_events")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, which lets Room
   * check that every required converter was supplied.
   */
  public override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(HabitDao::class, HabitDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyLogDao::class, DailyLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FriendDao::class, FriendDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FriendDailyLogDao::class, FriendDailyLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FeedEventDao::class, FeedEventDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so this set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns no automatic migrations, so an upgrade from an earlier version depends on
       * migrations or a destructive fallback configured on the builder.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so repeated calls give the same instance.
   */
  public override fun habitDao(): HabitDao = _habitDao.value

  public override fun dailyLogDao(): DailyLogDao = _dailyLogDao.value

  public override fun friendDao(): FriendDao = _friendDao.value

  public override fun friendDailyLogDao(): FriendDailyLogDao = _friendDailyLogDao.value

  public override fun feedEventDao(): FeedEventDao = _feedEventDao.value
}
