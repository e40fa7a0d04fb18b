// Stand-in for Vitamio's LibsChecker (io.vov.vitamio), which no registry serves. The stand-in plays
// through the platform's media player, so there are no native libraries to unpack: always ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity ctx) {
        // Vitamio's own check returns false and opens its setup screen while its native libraries
        // are still unpacking.
        return true;
    }
}
