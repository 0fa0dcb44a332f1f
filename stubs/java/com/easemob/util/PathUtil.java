// Stand-in for the Easemob SDK 2.x helper com.easemob.util.PathUtil: where chat images and voice
// clips are kept, the folders "image" and "voice" in the app's files dir.
package com.easemob.util;

import android.app.ActivityThread;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    private static File dir(String name) {
        File dir = new File(ActivityThread.currentApplication().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
