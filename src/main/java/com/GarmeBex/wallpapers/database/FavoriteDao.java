package com.GarmeBex.wallpapers.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes the "favorite" table.
 */
@Dao
public interface FavoriteDao {

    /**
     * Returns null when the id is not saved.
     */
    @Query("SELECT * FROM favorite WHERE id = :id")
    FavoriteImage getfav(String id);

    @Query("INSERT OR REPLACE INTO favorite (id, url, licensed, title) VALUES (:id, :url, :licensed, :title)")
    void insertFavorite(String id, String url, boolean licensed, String title);

    @Query("DELETE FROM favorite WHERE id = :id")
    void deleteFavorite(String id);

    @Query("SELECT * FROM favorite")
    List<FavoriteImage> getAllFavorite();
}
