package com.GarmeBex.wallpapers.async

/**
 * One category of the config's "DATA" array.
 */
data class CatImage(val title_search: String, val image_url: String)
