// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.FileMessageBody, the common type of
// the bodies that carry a file of this device (voice, video, other files).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    final File localFile;

    FileMessageBody(File localFile) {
        this.localFile = localFile;
    }

    public String getLocalUrl() {
        return localFile.getPath();
    }

    public String getFileName() {
        return localFile.getName();
    }

    /** Seconds of a voice or video clip; 0 for other files. */
    int length() {
        return 0;
    }

    @Override
    String content() {
        try {
            return new JSONObject().put("file", localFile.getPath()).put("length", length()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static MessageBody fromContent(EMMessage.Type type, String content) {
        try {
            JSONObject json = new JSONObject(content);
            File file = new File(json.getString("file"));
            int length = json.optInt("length");
            return type == EMMessage.Type.VOICE ? new VoiceMessageBody(file, length)
                    : type == EMMessage.Type.VIDEO ? new VideoMessageBody(file, null, length, file.length())
                    : new NormalFileMessageBody(file);
        } catch (JSONException e) {
            return null;
        }
    }
}
