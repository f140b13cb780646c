/*
 * DisposableEffect result that clears the keep-screen-on flag on disposal; a null window skips it.
 */
package com.example.ui.main

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposable(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
