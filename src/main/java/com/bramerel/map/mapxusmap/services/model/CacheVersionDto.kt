/*
 * Holds one version value that is never null and defaults to a new VersionBean.
 */
package com.bramerel.map.mapxusmap.services.model

internal data class CacheVersionDto(
    var version: VersionBean = VersionBean()
)
