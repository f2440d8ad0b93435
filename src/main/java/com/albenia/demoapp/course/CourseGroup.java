/*
 * Parses a named group of courses from JSON and, while reading the courses, builds the list of
 * their distinct specialization values headed by "All". fromJson hands each array element to
 * Course.fromJson through readCourses.
 */
package com.albenia.demoapp.course;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class CourseGroup {
    public String name;
    public ArrayList<Course> courses;
    public ArrayList<String> specializations;

    public static CourseGroup fromJson(JsonParser jp) throws IOException {
        CourseGroup courseGroup = new CourseGroup();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String token = jp.getCurrentName();
            jp.nextToken();
            switch (token) {
                case "name":
                    courseGroup.name = jp.getText();
                    break;
                case "courses":
                    courseGroup.courses = new ArrayList<>();
                    // Both lists are created only when a "courses" key appears, so a group without
                    // one has null courses and specializations.
                    courseGroup.specializations = new ArrayList<>();
                    courseGroup.specializations.add("All");
                    courseGroup.readCourses(jp);
                    break;
                default:
                    jp.skipChildren();
            }
        }
        return courseGroup;
    }

    private void readCourses(JsonParser jp) throws IOException {
        while(jp.nextToken() != JsonToken.END_ARRAY) {
            Course course = Course.fromJson(jp);
            courses.add(course);
            // Keeps first-seen order without repeats: specializations A, B, A give ["All", "A",
            // "B"].
            if (!specializations.contains(course.specialization)) {
                specializations.add(course.specialization);
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
