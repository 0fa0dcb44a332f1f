// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.VideoMessageBody: a video file, its
// length in seconds and its size in bytes (the thumbnail is not kept).
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
    private final int length;
    private final long fileLength;

    public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
        super(videoFile);
        this.length = length;
        this.fileLength = fileLength;
    }

    public int getLength() {
        return length;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    @Override
    int length() {
        return length;
    }
}
