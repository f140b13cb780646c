/*
 * Defines the app's palette as Compose colour constants, each built once at class load from an
 * ARGB literal. Each is exposed as a public static field and, for all but ShadowDark, as a getter
 * that returns it unchanged. The fields hold Compose's packed colour representation as a long, so
 * use them wherever a Color value is expected, not as raw ARGB numbers.
 */
package com.example.ui.theme;

public abstract class ColorKt {

    /**
     * Color(long) reads its argument as 0xAARRGGBB. The field keeps the packed value the function
     * returns, so comparing a field with its own literal will not match.
     */
    public static final long ClayDark = androidx.compose.ui.graphics.ColorKt.Color(4291853155L);

    public static final long ClayMissed = androidx.compose.ui.graphics.ColorKt.Color(4289220669L);

    public static final long GoldAccent = androidx.compose.ui.graphics.ColorKt.Color(4290286143L);

    public static final long GoldDark = androidx.compose.ui.graphics.ColorKt.Color(4292127836L);

    public static final long InkDark = androidx.compose.ui.graphics.ColorKt.Color(4293781467L);

    public static final long InkMutedDark = androidx.compose.ui.graphics.ColorKt.Color(4289109388L);

    public static final long InkText = androidx.compose.ui.graphics.ColorKt.Color(4281017888L);

    public static final long MossDark = androidx.compose.ui.graphics.ColorKt.Color(4286555522L);

    public static final long MossDone = androidx.compose.ui.graphics.ColorKt.Color(4283132750L);

    public static final long PaperBackground = androidx.compose.ui.graphics.ColorKt.Color(4294374122L);

    public static final long PaperDark = androidx.compose.ui.graphics.ColorKt.Color(4280031253L);

    // Semi-transparent black (ARGB as int)
    public static final long ShadowDark = androidx.compose.ui.graphics.ColorKt.Color(1023410176);

    public static final long SurfaceRaisedDark = androidx.compose.ui.graphics.ColorKt.Color(4280688924L);

    public static final long UndoneDark = androidx.compose.ui.graphics.ColorKt.Color(4282004524L);

    public static final long UndoneNeutral = androidx.compose.ui.graphics.ColorKt.Color(4292662727L);

    /**
     * Each getter returns its field directly with no computation, so the getter and the field
     * always give the same value.
     */
    public static final long getPaperBackground() {
        return PaperBackground;
    }

    public static final long getInkText() {
        return InkText;
    }

    public static final long getMossDone() {
        return MossDone;
    }

    public static final long getClayMissed() {
        return ClayMissed;
    }

    public static final long getUndoneNeutral() {
        return UndoneNeutral;
    }

    public static final long getGoldAccent() {
        return GoldAccent;
    }

    public static final long getPaperDark() {
        return PaperDark;
    }

    public static final long getInkDark() {
        return InkDark;
    }

    public static final long getInkMutedDark() {
        return InkMutedDark;
    }

    public static final long getMossDark() {
        return MossDark;
    }

    public static final long getClayDark() {
        return ClayDark;
    }

    public static final long getUndoneDark() {
        return UndoneDark;
    }

    public static final long getGoldDark() {
        return GoldDark;
    }

    /**
     * ShadowDark has no getter, so code that needs it reads the field directly.
     */
    public static final long getSurfaceRaisedDark() {
        return SurfaceRaisedDark;
    }
}
