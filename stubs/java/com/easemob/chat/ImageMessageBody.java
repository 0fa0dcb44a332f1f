// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.ImageMessageBody: an image file on
// this device.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    private final File localFile;

    public ImageMessageBody(File localFile) {
        this.localFile = localFile;
    }

    public String getFileName() {
        return localFile.getName();
    }

    public String getLocalUrl() {
        return localFile.getPath();
    }

    @Override
    String content() {
        return localFile.getPath();
    }
}
