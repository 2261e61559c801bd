package com.GarmeBex.wallpapers.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.GarmeBex.wallpapers.async.Image;

/**
 * A saved favorite wallpaper, one row of the "favorite" table.
 */
@Entity(tableName = "favorite")
public class FavoriteImage {

    @PrimaryKey
    @NonNull
    public String id = "";
    public String url = "";
    public boolean licensed;
    public String title = "";

    /**
     * Every string stays blank, so a new instance converts to an ad slot.
     */
    public FavoriteImage() {
    }

    public Image original() {
        return new Image(id, url, licensed, title);
    }
}
