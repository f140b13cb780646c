/*
 * Holds one public, mutable, static integer drawable ID for a launcher foreground.
 */
package com.example;

public abstract class R$drawable {
    public static int ic_launcher_foreground = 2131230837;
}
