/*
 * Builds and hands out the app's Appwrite client and its Account, Databases and Storage services,
 * a Room database, a preferences repository and four further repositories, each created once on
 * first request through a Kotlin Lazy. Each getter calls getValue on its Lazy, and each create
 * method gets its own dependencies through those getters, so one request can build a chain. For
 * example, the first getFeedRepository call builds the Room database, then the client, then
 * Databases. Callers need no set-up order beyond constructing the container with a Context, and
 * dependencies are shared across repositories.
 */
package com.example.di;

import android.content.Context;

import androidx.room.Room;

import com.example.data.local.AppDatabase;
import com.example.data.repository.FeedRepository;
import com.example.data.repository.FriendshipRepository;
import com.example.data.repository.HabitRepository;
import com.example.data.repository.UserPreferencesRepository;
import com.example.data.repository.UserPreferencesRepositoryKt;
import com.example.data.repository.UserRepository;

import io.appwrite.Client;
import io.appwrite.services.Account;
import io.appwrite.services.Databases;
import io.appwrite.services.Storage;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AppContainer {

    /**
     * The Appwrite client, the Room builder, the DataStore lookup and the User and Habit
     * repositories all use this Context, and the container holds it for as long as the container
     * itself exists.
     */
    public final Context context;

    // Every dependency below is created lazily on first access.
    public final Lazy<Client> appwriteClientDelegate = LazyKt.lazy(() -> createAppwriteClient(this));

    public final Lazy<Account> appwriteAccountDelegate = LazyKt.lazy(() -> createAppwriteAccount(this));

    public final Lazy<Databases> appwriteDatabasesDelegate = LazyKt.lazy(() -> createAppwriteDatabases(this));

    public final Lazy<Storage> appwriteStorageDelegate = LazyKt.lazy(() -> createAppwriteStorage(this));

    public final Lazy<AppDatabase> databaseDelegate = LazyKt.lazy(() -> createDatabase(this));

    public final Lazy<UserPreferencesRepository> userPreferencesRepositoryDelegate = LazyKt.lazy(() -> createUserPreferencesRepository(this));

    public final Lazy<UserRepository> userRepositoryDelegate = LazyKt.lazy(() -> createUserRepository(this));

    public final Lazy<HabitRepository> habitRepositoryDelegate = LazyKt.lazy(() -> createHabitRepository(this));

    public final Lazy<FriendshipRepository> friendshipRepositoryDelegate = LazyKt.lazy(() -> createFriendshipRepository(this));

    public final Lazy<FeedRepository> feedRepositoryDelegate = LazyKt.lazy(() -> createFeedRepository(this));

    public AppContainer(Context context) {
        this.context = context;
    }

    public final Client getAppwriteClient() {
        return this.appwriteClientDelegate.getValue();
    }

    public final Account getAppwriteAccount() {
        return this.appwriteAccountDelegate.getValue();
    }

    public final Databases getAppwriteDatabases() {
        return this.appwriteDatabasesDelegate.getValue();
    }

    public final Storage getAppwriteStorage() {
        return this.appwriteStorageDelegate.getValue();
    }

    public final AppDatabase getDatabase() {
        return this.databaseDelegate.getValue();
    }

    public final UserPreferencesRepository getUserPreferencesRepository() {
        return this.userPreferencesRepositoryDelegate.getValue();
    }

    public final UserRepository getUserRepository() {
        return this.userRepositoryDelegate.getValue();
    }

    public final HabitRepository getHabitRepository() {
        return this.habitRepositoryDelegate.getValue();
    }

    public final FriendshipRepository getFriendshipRepository() {
        return this.friendshipRepositoryDelegate.getValue();
    }

    public final FeedRepository getFeedRepository() {
        return this.feedRepositoryDelegate.getValue();
    }

    public static Client createAppwriteClient(AppContainer container) {
        // Account, Databases and Storage are all built on this one client, so a change to the
        // endpoint or project here reaches all three services.
        return new Client(container.context).setEndpoint("https://sgp.cloud.appwrite.io/v1").setProject("YOUR_APPWRITE_PROJECT_ID");
    }

    public static Account createAppwriteAccount(AppContainer container) {
        return new Account(container.getAppwriteClient());
    }

    public static Databases createAppwriteDatabases(AppContainer container) {
        return new Databases(container.getAppwriteClient());
    }

    public static Storage createAppwriteStorage(AppContainer container) {
        return new Storage(container.getAppwriteClient());
    }

    public static AppDatabase createDatabase(AppContainer container) {
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
        // version changes and no migration is supplied, which loses all local rows. Renaming the
        // file opens a new, empty database.
        return Room.databaseBuilder(container.context, AppDatabase.class, "rutin_database").fallbackToDestructiveMigration().build();
    }

    public static UserPreferencesRepository createUserPreferencesRepository(AppContainer container) {
        // Depends only on the Context, so it can be built without touching Appwrite or Room.
        return new UserPreferencesRepository(UserPreferencesRepositoryKt.getDataStore(container.context));
    }

    public static UserRepository createUserRepository(AppContainer container) {
        // Needs the preferences repository and all three Appwrite services, so the first
        // UserRepository access also creates the client and the DataStore-backed repository.
        return new UserRepository(container.context, container.getUserPreferencesRepository(), container.getAppwriteAccount(), container.getAppwriteDatabases(), container.getAppwriteStorage());
    }

    public static HabitRepository createHabitRepository(AppContainer container) {
        // getDatabase is called four times, but the Lazy returns the same instance each time, so
        // all four DAOs come from one Room database.
        return new HabitRepository(container.context, container.getDatabase().habitDao(), container.getDatabase().dailyLogDao(), container.getDatabase().friendDailyLogDao(), container.getDatabase().feedEventDao(), container.getAppwriteDatabases());
    }

    public static FriendshipRepository createFriendshipRepository(AppContainer container) {
        // Depends on UserRepository, so building it also runs that repository's chain. None of the
        // create methods depends back on FriendshipRepository, so no Lazy ends up initialising
        // itself.
        return new FriendshipRepository(container.getDatabase().friendDao(), container.getDatabase().friendDailyLogDao(), container.getDatabase().feedEventDao(), container.getUserRepository(), container.getAppwriteDatabases());
    }

    public static FeedRepository createFeedRepository(AppContainer container) {
        // This DAO comes from the same database that HabitRepository and FriendshipRepository use,
        // so all three see the same feed-event table.
        return new FeedRepository(container.getDatabase().feedEventDao(), container.getAppwriteDatabases());
    }
}
