// Stand-in for the Easemob SDK 2.x helper com.easemob.util.PathUtil: where chat images are kept,
// the folder "image" in the app's files dir.
package com.easemob.util;

import android.app.ActivityThread;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        File dir = new File(ActivityThread.currentApplication().getFilesDir(), "image");
        dir.mkdirs();
        return dir;
    }
}
