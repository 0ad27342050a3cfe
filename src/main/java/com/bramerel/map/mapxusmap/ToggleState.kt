/*
 * Wraps a Compose boolean state that show and hide set to true or false; state is exposed
 * read-only, so only those two methods change it.
 */
package com.bramerel.map.mapxusmap

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

class ToggleState(initialState: Boolean) {
    private val _state = mutableStateOf(initialState)
    val state: State<Boolean> get() = _state

    fun show() {
        _state.value = true
    }
    fun hide() {
        _state.value = false
    }


}
