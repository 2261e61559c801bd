/*
 * Fetches wallpaper search pages and direct image URLs as JSON from Config.URL_WALLPAPERS, through
 * one shared instance. search and directUrl each build a query path, call get and turn the JSON
 * into a result object. Any exception becomes an unsuccessful result that carries the error text:
 * a network error, a bad status or a missing JSON key. So each callback runs once per call. get
 * opens one connection per request and disconnects it in its finally block.
 */
package com.GarmeBex.wallpapers.async

import com.GarmeBex.wallpapers.Config
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * On failure, images is empty and contentText holds the error; on success, contentText is empty.
 */
class SearchResult(val isSuccessful: Boolean, val images: MutableList<Image>, val contentText: String)

/**
 * url is empty when isSuccessful is false.
 */
class DirectUrlResult(val isSuccessful: Boolean, val url: String, val contentText: String)

/**
 * Client of the wallpaper service at Config.URL_WALLPAPERS. Each call runs on its own background
 * thread, and the callback is invoked on that thread.
 */
class Zedge private constructor() {

    companion object {
        /**
         * Created together with the companion; the class holds no state, so all callers share it.
         */
        private val instance = Zedge()

        fun getWallpaperInstance(): Zedge = instance
    }

    fun search(query: String, page: Int, callback: (SearchResult) -> Unit) {
        Thread {
            val result = try {
                // The query is URL-encoded so spaces and '&' stay inside the parameter; for
                // example "blue sky" with page 2 gives search?query=blue+sky&page=2.
                val json = get("search?query=" + URLEncoder.encode(query, "UTF-8") + "&page=" + page)
                val array = json.getJSONArray("images")
                val images = ArrayList<Image>()
                for (i in 0 until array.length()) {
                    val item = array.getJSONObject(i)
                    // The JSON "preview" field fills imageUrl. If any key is missing, the whole
                    // page fails, not just that item.
                    images.add(Image(item.getString("id"), item.getString("preview"),
                            item.getBoolean("licensed"), item.getString("title")))
                }
                SearchResult(true, images, "")
            } catch (e: Exception) {
                // e.message can be null, so the exception's toString is used instead.
                SearchResult(false, ArrayList(), e.message ?: e.toString())
            }
            // The callback is called outside the try, so an exception it throws is not turned into
            // a failed result and ends the thread.
            callback(result)
        }.start()
    }

    fun directUrl(id: String, callback: (DirectUrlResult) -> Unit) {
        Thread {
            val result = try {
                val json = get("direct?id=" + URLEncoder.encode(id, "UTF-8"))
                DirectUrlResult(true, json.getString("url"), "")
            } catch (e: Exception) {
                DirectUrlResult(false, "", e.message ?: e.toString())
            }
            callback(result)
        }.start()
    }

    // Reads the JSON body; a non-2xx status throws with the body's "message" when it has one.
    private fun get(path: String): JSONObject {
        val connection = URL(Config.URL_WALLPAPERS + path).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            if (code !in 200..299) {
                // errorStream can be null, which gives an empty body. An empty or non-JSON body
                // yields no message, so the error text falls back to, for example, "HTTP 404".
                val body = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                val message = try {
                    JSONObject(body).optString("message")
                } catch (e: Exception) {
                    ""
                }
                throw Exception(if (message.isNotEmpty()) message else "HTTP $code")
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }
}
