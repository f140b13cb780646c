/*
 * Supplies a composable accessor that reads the current Android context and view from composition
 * locals and keeps one HapticHelper in the composer's remembered slot, reusing it across
 * recompositions.
 */
package com.example.ui.util;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class HapticHelperKt {
  public static final HapticHelper rememberHapticHelper(Composer composer, int changed) {
    // The start here and the end before returning are guarded by the same check, so trace events
    // stay paired.
    if (ComposerKt.isTraceInProgress()) {
      ComposerKt.traceEventStart(2009318767, changed, -1, "com.example.ui.util.rememberHapticHelper (HapticHelper.kt:88)");
    }

    Context context = (Context)composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
    View view = (View)composer.consume(AndroidCompositionLocals_androidKt.getLocalView());
    // The non-short-circuit | makes both changed() calls run every time, so the composer's stored
    // values for context and view are both checked and updated in order.
    boolean invalid = composer.changed(context) | composer.changed(view);
    Object rememberedValue = composer.rememberedValue();
    // Recreate the helper when the context or view changes, or on first composition
    if (invalid || rememberedValue == Composer.Companion.getEmpty()) {
      rememberedValue = new HapticHelper(context, view);
      composer.updateRememberedValue(rememberedValue);
    }

    HapticHelper helper = (HapticHelper)rememberedValue;
    if (ComposerKt.isTraceInProgress()) {
      ComposerKt.traceEventEnd();
    }

    return helper;
  }
}
