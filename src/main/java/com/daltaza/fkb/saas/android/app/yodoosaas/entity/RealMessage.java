/*
 * Holds one work message and lets Android pass it between components as a Parcel. CREATOR rebuilds
 * a message by reading the fields in exactly the order writeToParcel writes them. The getters then
 * expose the values read-only, since the class has no setters.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A work message ("/messages/queryWorkMessage" or a push). type 0 notice, 1 alert, 2 approval;
 * actionType -1 withdraws the message with the same uuid.
 */
public class RealMessage implements Parcelable {
    private String uuid;
    private int type;
    private int actionType;
    // bill type (below 6), 6 leave, 7 overtime, 8 notice, 9 schedule, 10-12 report, 14 sign apply
    private int category;
    // id of the thing the message is about
    private String index;
    // -1 when the bill was deleted
    private int billFlag;
    private long sendDate;
    private int senderId;
    private String content;
    private String enContent;

    /**
     * Android looks up a public static field named CREATOR to unparcel this type. Each read must
     * match writeToParcel in position and type. For example, a new field needs a write and a read
     * at the same place, or every later field is read from the wrong bytes.
     */
    public static final Creator<RealMessage> CREATOR = new Creator<RealMessage>() {
        @Override
        public RealMessage createFromParcel(Parcel in) {
            RealMessage message = new RealMessage();
            message.uuid = in.readString();
            message.type = in.readInt();
            message.actionType = in.readInt();
            message.category = in.readInt();
            message.index = in.readString();
            message.billFlag = in.readInt();
            message.sendDate = in.readLong();
            message.senderId = in.readInt();
            message.content = in.readString();
            message.enContent = in.readString();
            return message;
        }

        @Override
        public RealMessage[] newArray(int size) {
            return new RealMessage[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This sequence is the parcel layout that createFromParcel reads back: two strings and
        // ints interleaved, then a long, an int and two strings.
        out.writeString(uuid);
        out.writeInt(type);
        out.writeInt(actionType);
        out.writeInt(category);
        out.writeString(index);
        out.writeInt(billFlag);
        // sendDate is the only long here; reading it back with readInt would shift every field
        // after it.
        out.writeLong(sendDate);
        out.writeInt(senderId);
        out.writeString(content);
        out.writeString(enContent);
    }

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public int getActionType() {
        return actionType;
    }

    public int getCategory() {
        return category;
    }

    public String getIndex() {
        return index;
    }

    public int getBillFlag() {
        return billFlag;
    }

    public long getSendDate() {
        return sendDate;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getContent() {
        return content;
    }

    public String getEnContent() {
        return enContent;
    }
}
