// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.VideoMessageBody: a video file, its
// length in seconds (the thumbnail and size are not kept).
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
    private final int length;

    public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
        super(videoFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    int length() {
        return length;
    }
}
