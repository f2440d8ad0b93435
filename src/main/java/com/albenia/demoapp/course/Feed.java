/*
 * Carries one feed entry with title, url, kind, timestamp, author, count, summary and thumbnail,
 * and makes it Parcelable. The Parcel constructor and writeToParcel handle these eight values in
 * the same order, with timestamp as a long. tags is set and read only through setTags and getTags.
 */
package com.albenia.demoapp.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Feed implements Parcelable{
    public String title;
    public String url;
    public String kind;
    public long timestamp;
    public String author;
    private ArrayList<String> tags;
    public int count;
    public String summary;
    public String thumbnail;


    public Feed() {

    }

    /**
     * Reads in writeToParcel's order; timestamp must be read as a long because it was written with
     * writeLong, or every later value would shift.
     */
    public Feed(Parcel in) {
        title = in.readString();
        url=in.readString();
        kind=in.readString();
        timestamp=in.readLong();
        author=in.readString();
        count=in.readInt();
        summary=in.readString();
        thumbnail=in.readString();
    }

    public static final Creator<Feed> CREATOR = new Creator<Feed>() {
        @Override
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }

        @Override
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

    public int getCount() {
        return count;
    }
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
    public String getSummary() {
        return summary;
    }
    public ArrayList<String> getTags() {
        return tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(kind);
        dest.writeLong(timestamp);
        dest.writeString(author);
        dest.writeInt(count);
        dest.writeString(summary);
        dest.writeString(thumbnail);
    }
}
