// Stand-in for Vitamio's MediaController (io.vov.vitamio.widget), which no registry serves:
// the platform's android.widget.MediaController.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
