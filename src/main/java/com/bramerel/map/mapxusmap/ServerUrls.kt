/*
 * Builds server URLs by plain concatenation of string resources read from the given context. The
 * base URL joins two resources, and both style methods append the style-server path and then a
 * style suffix to it.
 */
package com.bramerel.map.mapxusmap

import android.content.Context

/**
 * Server urls
 */
internal object ServerUrls {
    /**
     * Reads its own resource and does not include the base URL.
     */
    fun getCacheControlBaseUrl(context: Context): String {
        return context.getString(R.string.bramerel_cache_control_base_url)
    }

    fun getBaseUrl(context: Context): String {
        return context.getString(R.string.digital_map_base_url) +
                context.getString(R.string.mapserver_url)
    }

    fun getStyleUrl(style: Int, context: Context): String {
        val baseUrl = getBaseUrl(context)
        val styleUrl = baseUrl + context.getString(R.string.style_server_url)
        // Style ids 101..104 pick a predefined style, anything else the default one
        return when (style) {
            101 -> styleUrl + context.getString(R.string.common_style_url)
            102 -> styleUrl + context.getString(R.string.christmas_style_url)
            103 -> styleUrl + context.getString(R.string.hallowmas_style_url)
            104 -> styleUrl + context.getString(R.string.mappybee_style_url)
            else -> styleUrl + context.getString(R.string.bramerel_style_url)
        }
    }

    /**
     * customStyle is appended as given, with no separator or encoding added.
     */
    fun getCustomStyleUrl(customStyle: String, context: Context): String {
        val baseUrl = getBaseUrl(context)
        val styleUrl = baseUrl + context.getString(R.string.style_server_url)
        return styleUrl + customStyle
    }
}
