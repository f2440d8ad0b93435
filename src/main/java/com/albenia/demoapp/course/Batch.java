/*
 * Holds one batch of a course, including its subject names and its list of Schedule entries, and
 * lets Android pass it between components as a Parcelable. The Parcel constructor and
 * writeToParcel form a pair: each reads or writes the same fields in the same order, and Schedule
 * objects are nested through Schedule.CREATOR. Most fields are filled only by unparceling or by
 * the few setters, so a Batch from the no-argument constructor has null strings and zero counts.
 */
package com.albenia.demoapp.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Batch of a course with its schedules
 */
public class  Batch implements Parcelable {
    private String name;
    private String code;
    private String startDate ;
    private String endDate ;
    private String format ;
    private String language;
    private String summary ;
    private String location ;
    private String instructor;
    private String title ;
    private int durationDays ;
    private String room ;
    private String level ;
    private ArrayList<String> subjects ;
    private int availableSeats ;
    private int enrolledCount ;
    private int batchId ;
    private boolean active ;
    private int rank ;
    private int totalCount ;
    private String refundPolicy ;
    private int priority ;
    /**
     * Never null after unparceling: a null list written by writeToParcel comes back as an empty
     * list.
     */
    private ArrayList<Schedule> schedules;

    /**
     * Sets batchId to 0, the same value the int field would hold by default.
     */
    public Batch (){
        batchId=0;
    }

    /**
     * Rebuilds a Batch from a Parcel produced by writeToParcel. Every read must keep the exact
     * order and type of the matching write, because Parcel data carries no field names and one
     * shifted read misassigns every later value.
     */
    public Batch(Parcel in) {
        name = in.readString();
        code = in.readString();
        batchId = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        durationDays = in.readInt();
        subjects = in.createStringArrayList();
        // active was written as 1 or 0, and any non-zero int reads back as true.
        active = in.readInt() != 0;
        availableSeats = in.readInt();
        enrolledCount = in.readInt();
        rank = in.readInt();
        priority = in.readInt();
        title = in.readString();
        summary = in.readString();
        location = in.readString();
        instructor = in.readString();
        room = in.readString();
        level = in.readString();
        language = in.readString();
        format = in.readString();
        refundPolicy = in.readString();
        // createTypedArrayList returns null when the writer stored a null list, so the check below
        // turns that case into an empty list; subjects gets no such treatment and can stay null.
        schedules = in.createTypedArrayList(Schedule.CREATOR);
        if(schedules == null) {
            schedules = new ArrayList<Schedule>();
        }
        totalCount = in.readInt();
    }

    public static final Creator<Batch> CREATOR = new Creator<Batch>() {
        @Override
        public Batch createFromParcel(Parcel in) {
            return new Batch(in);
        }

        @Override
        public Batch[] newArray(int size) {
            return new Batch[size];
        }
    };
    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAvailableSeats(int availableSeats) {
        this.availableSeats = availableSeats;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getBatchId() {
        return batchId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public ArrayList<String> getSubjects() {
        return subjects;
    }

    public void setEnrolledCount(int enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getAvailableSeats() {
        return availableSeats;
    }

    public int getRank() {
        return rank;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Stores into summary, so getSummary returns the text passed here.
     */
    public void setDescription(String description) {
        this.summary = description;
    }

    public String getLocation() {
        return location;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getEnrolledCount() {
        return enrolledCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(batchId);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(durationDays);
        dest.writeStringList(subjects);
        dest.writeInt(active?1:0);
        dest.writeInt(availableSeats);
        dest.writeInt(enrolledCount);
        dest.writeInt(rank);
        dest.writeInt(priority);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(location);
        dest.writeString(instructor);
        dest.writeString(room);
        dest.writeString(level);
        dest.writeString(language);
        dest.writeString(format);
        dest.writeString(refundPolicy);
        dest.writeTypedList(schedules);
        dest.writeInt(totalCount);
    }

}
