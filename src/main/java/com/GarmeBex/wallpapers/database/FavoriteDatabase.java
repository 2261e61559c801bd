package com.GarmeBex.wallpapers.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one Room database, "favorite.db". Main-thread queries are allowed because the
 * screens read and write it directly.
 */
@Database(entities = FavoriteImage.class, version = 1, exportSchema = false)
public abstract class FavoriteDatabase extends RoomDatabase {

    private static FavoriteDatabase instance;

    public static synchronized FavoriteDatabase getDb(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), FavoriteDatabase.class, "favorite.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract FavoriteDao get();
}
