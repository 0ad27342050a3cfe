/*
 * Holds a single mutable tile version number, which is zero unless set.
 */
package com.bramerel.map.mapxusmap.services.model

data class VersionBean(var tile: Int = 0)
