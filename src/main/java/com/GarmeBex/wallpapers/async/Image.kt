package com.GarmeBex.wallpapers.async

/**
 * One wallpaper of a search page. An entry with a blank imageUrl stands for an ad slot.
 */
data class Image(val id: String, val imageUrl: String, val licensed: Boolean, val title: String)
