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

/**
 * Holds one instance of each service per container. Kotlin's default lazy is synchronized, so
 * concurrent first calls still build each dependency only once. Factories call other getters, so
 * the graph must stay acyclic: a factory that reaches its own getter would rerun its initializer
 * and recurse until the stack overflows.
 */
public final class AppContainer {

    public final Context context;

    // Every dependency below is created lazily on first access.
    public final Lazy appwriteClient$delegate = LazyKt.lazy(() -> appwriteClient_delegate$lambda$0(this));

    public final Lazy appwriteAccount$delegate = LazyKt.lazy(() -> appwriteAccount_delegate$lambda$1(this));

    public final Lazy appwriteDatabases$delegate = LazyKt.lazy(() -> appwriteDatabases_delegate$lambda$2(this));

    public final Lazy appwriteStorage$delegate = LazyKt.lazy(() -> appwriteStorage_delegate$lambda$3(this));

    public final Lazy database$delegate = LazyKt.lazy(() -> database_delegate$lambda$4(this));

    public final Lazy userPreferencesRepository$delegate = LazyKt.lazy(() -> userPreferencesRepository_delegate$lambda$5(this));

    public final Lazy userRepository$delegate = LazyKt.lazy(() -> userRepository_delegate$lambda$6(this));

    public final Lazy habitRepository$delegate = LazyKt.lazy(() -> habitRepository_delegate$lambda$7(this));

    public final Lazy friendshipRepository$delegate = LazyKt.lazy(() -> friendshipRepository_delegate$lambda$8(this));

    public final Lazy feedRepository$delegate = LazyKt.lazy(() -> feedRepository_delegate$lambda$9(this));

    public AppContainer(Context context) {
        this.context = context;
    }

    public final Client getAppwriteClient() {
        return (Client) this.appwriteClient$delegate.getValue();
    }

    public final Account getAppwriteAccount() {
        return (Account) this.appwriteAccount$delegate.getValue();
    }

    public final Databases getAppwriteDatabases() {
        return (Databases) this.appwriteDatabases$delegate.getValue();
    }

    public final Storage getAppwriteStorage() {
        return (Storage) this.appwriteStorage$delegate.getValue();
    }

    public final AppDatabase getDatabase() {
        return (AppDatabase) this.database$delegate.getValue();
    }

    public final UserPreferencesRepository getUserPreferencesRepository() {
        return (UserPreferencesRepository) this.userPreferencesRepository$delegate.getValue();
    }

    public final UserRepository getUserRepository() {
        return (UserRepository) this.userRepository$delegate.getValue();
    }

    public final HabitRepository getHabitRepository() {
        return (HabitRepository) this.habitRepository$delegate.getValue();
    }

    public final FriendshipRepository getFriendshipRepository() {
        return (FriendshipRepository) this.friendshipRepository$delegate.getValue();
    }

    public final FeedRepository getFeedRepository() {
        return (FeedRepository) this.feedRepository$delegate.getValue();
    }

    /**
     * Account, Databases and Storage are all built on this one Client, so the endpoint and project
     * set here apply to every Appwrite call from this container.
     */
    public static Client appwriteClient_delegate$lambda$0(AppContainer this$0) {
        return new Client(this$0.context).setEndpoint("https://sgp.cloud.appwrite.io/v1").setProject("YOUR_APPWRITE_PROJECT_ID");
    }

    public static Account appwriteAccount_delegate$lambda$1(AppContainer this$0) {
        return new Account(this$0.getAppwriteClient());
    }

    public static Databases appwriteDatabases_delegate$lambda$2(AppContainer this$0) {
        return new Databases(this$0.getAppwriteClient());
    }

    public static Storage appwriteStorage_delegate$lambda$3(AppContainer this$0) {
        return new Storage(this$0.getAppwriteClient());
    }

    /**
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
     * version changes without a matching migration, which discards all local data. Changing the
     * file name likewise starts from an empty database.
     */
    public static AppDatabase database_delegate$lambda$4(AppContainer this$0) {
        return (AppDatabase) Room.databaseBuilder(this$0.context, AppDatabase.class, "rutin_database").fallbackToDestructiveMigration().build();
    }

    public static UserPreferencesRepository userPreferencesRepository_delegate$lambda$5(AppContainer this$0) {
        return new UserPreferencesRepository(UserPreferencesRepositoryKt.getDataStore(this$0.context));
    }

    /**
     * The first call also builds the preferences repository and all three Appwrite services if
     * they do not exist yet.
     */
    public static UserRepository userRepository_delegate$lambda$6(AppContainer this$0) {
        Context context = this$0.context;
        UserPreferencesRepository userPreferencesRepository = this$0.getUserPreferencesRepository();
        Account appwriteAccount = this$0.getAppwriteAccount();
        Databases appwriteDatabases = this$0.getAppwriteDatabases();
        Storage appwriteStorage = this$0.getAppwriteStorage();
        return new UserRepository(context, userPreferencesRepository, appwriteAccount, appwriteDatabases, appwriteStorage);
    }

    public static HabitRepository habitRepository_delegate$lambda$7(AppContainer this$0) {
        Context context = this$0.context;
        // Each getDatabase() call returns the same cached instance, so all these DAOs come from
        // one Room database.
        return new HabitRepository(context, this$0.getDatabase().habitDao(), this$0.getDatabase().dailyLogDao(), this$0.getDatabase().friendDailyLogDao(), this$0.getDatabase().feedEventDao(), this$0.getAppwriteDatabases());
    }

    /**
     * FriendshipRepository depends on UserRepository, so its first access also builds everything
     * UserRepository needs.
     */
    public static FriendshipRepository friendshipRepository_delegate$lambda$8(AppContainer this$0) {
        return new FriendshipRepository(this$0.getDatabase().friendDao(), this$0.getDatabase().friendDailyLogDao(), this$0.getDatabase().feedEventDao(), this$0.getUserRepository(), this$0.getAppwriteDatabases());
    }

    public static FeedRepository feedRepository_delegate$lambda$9(AppContainer this$0) {
        Databases appwriteDatabases = this$0.getAppwriteDatabases();
        return new FeedRepository(this$0.getDatabase().feedEventDao(), appwriteDatabases);
    }
}
