/*
 * Holds one schedule entry of a batch, with start time, title, room, instructor, ordering numbers,
 * hours, notes, links, capacity and waitlist count, and makes it Parcelable so Batch can nest a
 * list of them. The Parcel constructor and writeToParcel cover the same fourteen values in the
 * same order.
 */
package com.albenia.demoapp.course;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains schedule in any batch
 */
public class Schedule implements Parcelable{
    /**
     * Read and written with Parcel's long methods, as the first value in the stream.
     */
    public long startTime;
    public String title ;
    private String subtitle;
    /**
     * capacity and waitlistCount are private and written last, after url.
     */
    private int capacity ;
    private int waitlistCount ;
    public String room;
    public String instructor;
    /**
     * sequence has no accessor and is reached only as a public field.
     */
    public int sequence ;
    public int dayOfWeek ;
    public int position ;
    public int hours ;
    public String notes;
    public String link ;
    public String url ;

    public Schedule (){

    }

    /**
     * Batch unparcels its schedule list through this constructor, so a read out of step with
     * writeToParcel corrupts not only this entry but every value of the enclosing Batch read after
     * it.
     */
    public Schedule(Parcel in) {
        startTime=in.readLong();
        title=in.readString();
        subtitle=in.readString();
        instructor=in.readString();
        room=in.readString();
        sequence=in.readInt();
        dayOfWeek=in.readInt();
        position=in.readInt();
        hours=in.readInt();
        notes=in.readString();
        link=in.readString();
        url=in.readString();
        capacity=in.readInt();
        waitlistCount=in.readInt();
    }

    /**
     * Passed to createTypedArrayList by Batch, which calls createFromParcel once per stored
     * schedule.
     */
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public String getRoom() {
        return room;
    }
    public void setHours(int hours) {
        this.hours = hours;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getDayOfWeek() {
        return dayOfWeek;
    }
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }
    public int getHours() {
        return hours;
    }
    public void setWaitlistCount(int waitlistCount) {
        this.waitlistCount = waitlistCount;
    }
    public void setRoom(String room) {
        this.room = room;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public String getNotes() {
        return notes;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public int getWaitlistCount() {
        return waitlistCount;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getPosition() {
        return position;
    }
    public String getUrl() {
        return url;
    }

    /**
     * Mirrors the Parcel constructor; instructor is written before room, the reverse of their
     * declaration order, and the reader follows the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(instructor);
        dest.writeString(room);
        dest.writeInt(sequence);
        dest.writeInt(dayOfWeek);
        dest.writeInt(position);
        dest.writeInt(hours);
        dest.writeString(notes);
        dest.writeString(link);
        dest.writeString(url);
        dest.writeInt(capacity);
        dest.writeInt(waitlistCount);

    }


}
