/*
 * Plain public-field record that the database fills and the grid reads.
 */
package com.lanrarex.games.fix;

/**
 * One wallpaper row, as the server sends it and the local database stores it.
 */
public class WPS {
    public int _id;
    public String filename;
    public String title;
    public String downloads;
    public String ratings;
    public String category;
}
