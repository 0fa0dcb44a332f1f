// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.NormalFileMessageBody: any file.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

    public NormalFileMessageBody(File file) {
        super(file);
    }

    public long getFileSize() {
        return localFile.length();
    }
}
