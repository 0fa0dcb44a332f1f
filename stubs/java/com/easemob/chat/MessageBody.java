// Stand-in for the Easemob chat SDK 2.x class com.easemob.chat.MessageBody, the common type of the
// message bodies. content() is what the device store keeps of a body.
package com.easemob.chat;

import java.io.File;

public abstract class MessageBody {
    abstract String content();

    static MessageBody create(EMMessage.Type type, String content) {
        if (content == null) {
            return null;
        }
        switch (type) {
            case TXT:
                return new TextMessageBody(content);
            case CMD:
                return new CmdMessageBody(content);
            case IMAGE:
                return new ImageMessageBody(new File(content));
            case VOICE:
            case VIDEO:
            case FILE:
                return FileMessageBody.fromContent(type, content);
            case LOCATION:
                return LocationMessageBody.fromContent(content);
            default:
                return null;
        }
    }
}
