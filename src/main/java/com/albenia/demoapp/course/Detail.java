/*
 * Holds a titled detail item with a code, description, note and counters, and makes it Parcelable
 * so Android can pass it between components. The Parcel constructor reads the values writeToParcel
 * writes, in the same order: title, subtitle, code, count, priority, description, note.
 */
package com.albenia.demoapp.course;

import android.os.Parcel;
import android.os.Parcelable;

public class Detail  implements Parcelable{

    private String title;
    private String subtitle;
    private int priority;
    private boolean enabled;
    private String code;
    private String description;
    private String note;
    private int count;

    public Detail() {

    }

    /**
     * Reads back in writeToParcel's order; changing the order or the types in one method without
     * the other shifts every later value.
     */
    public Detail(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        code = in.readString();
        count = in.readInt();
        priority = in.readInt();
        description = in.readString();
        note = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Used by Android to rebuild Detail objects, and arrays of them, from a Parcel.
     */
    public static final Creator<Detail> CREATOR = new Creator<Detail>() {
        @Override
        public Detail createFromParcel(Parcel in) {
            return new Detail(in);
        }

        @Override
        public Detail[] newArray(int size) {
            return new Detail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getNote() {
        return note;
    }

    /**
     * Writes count before priority, both as ints, matching the reads in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(code);
        dest.writeInt(count);
        dest.writeInt(priority);
        dest.writeString(description);
        dest.writeString(note);
    }
}
