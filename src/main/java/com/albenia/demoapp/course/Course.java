/*
 * Represents one course parsed from JSON, together with a class-wide list of course ids the user
 * applied to earlier. loadAppliedCourses fills that shared list from SharedPreferences, and
 * fromJson marks each parsed course as applied when its id is in the list, so the load has to
 * happen first. The applying and expanded flags are held only in memory and are never set by
 * parsing.
 */
package com.albenia.demoapp.course;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Course {
    public int id;
    /**
     * Shared by every Course instance and every call of loadAppliedCourses; it holds ids as
     * strings, so lookups compare the decimal text of an int id.
     */
    private static ArrayList<String> appliedCourseIds = new ArrayList<>();
    public String name;
    public String degree;
    public String duration;
    public String deliveryType;
    public String fees;
    public String description;
    public String specialization;
    public String seats;
    public boolean applied = false;
    public String eligibility;
    public String examRequired;
    public String label;
    public boolean applying = false;
    private boolean expanded = false;

    public void setLabel(String text) {
        label = text;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Expects the parser on the course's START_OBJECT and returns once its END_OBJECT is reached;
     * every field except id is kept as raw text, and unknown keys are skipped whole.
     */
    public static Course fromJson(JsonParser jp) throws IOException {
        Course course = new Course();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String token = jp.getCurrentName();
            jp.nextToken();
            switch (token) {
                case "id":
                    // applied is decided here, when the id is read, so loadAppliedCourses must run
                    // before parsing for it to reflect stored choices. A non-numeric id throws
                    // NumberFormatException.
                    course.id = Integer.parseInt(jp.getText());
                    course.applied = containsAppliedId(String.valueOf(course.id));
                    break;
                case "name":
                    course.name = jp.getText();
                    break;
                case "degree":
                    course.degree = jp.getText();
                    break;
                case "duration":
                    course.duration = jp.getText();
                    break;
                case "delivery_type":
                    course.deliveryType = jp.getText();
                    break;
                case "fees":
                    course.fees = jp.getText();
                    break;
                case "descr":
                    course.description = jp.getText();
                    break;
                case "specialization":
                    course.specialization = jp.getText();
                    break;
                case "seats":
                    course.seats = jp.getText();
                    break;
                case "eligibility":
                    course.eligibility = jp.getText();
                    break;
                case "exam_required":
                    course.examRequired = jp.getText();
                    break;
                default:
                    jp.skipChildren();
            }
        };
        return course;
    }

    /**
     * Matches exact strings, so a stored id "07" would not match course id 7, whose text is "7".
     */
    private static boolean containsAppliedId(String idText) {
        return appliedCourseIds.contains(idText);
    }

    /**
     * Appends the ids stored under the applied-courses key, split on commas: a stored value
     * "12,40" adds "12" and "40", and courses with id 12 or 40 then parse as applied. Each call
     * appends again without clearing, and any exception during the read is caught and ignored,
     * leaving the list unchanged.
     */
    public static void loadAppliedCourses(HomeActivity activity) {
        //Load earlier selected courses from the shared preferences
        SharedPreferences preferences = activity.getSharedPreferences(activity.getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        try {
            if (preferences.contains(activity.getString(R.string.KEY_USER_COURSES_APPLIED))) {
                String coursesConcat = preferences.getString(activity.getString(R.string.KEY_USER_COURSES_APPLIED), null);
                ArrayList<String> courseIds = new ArrayList<>(Arrays.asList(coursesConcat.split(",")));
                appliedCourseIds.addAll(courseIds);
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
