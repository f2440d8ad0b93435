/*
 * Parses one level of the course hierarchy from JSON: its level name and an array of CourseGroup
 * objects, each read by CourseGroup.fromJson. Both methods expect the parser positioned on the
 * opening token of their object or array.
 */
package com.albenia.demoapp.course;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Step in the educational path of the course
 */
public class CourseLevel {
    public String level;
    public ArrayList<CourseGroup> courseGroups;

    public static CourseLevel fromJson(JsonParser jp) throws IOException {
        CourseLevel courseLevel = new CourseLevel();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String token = jp.getCurrentName();
            jp.nextToken();
            switch (token) {
                case "level":
                    courseLevel.level = jp.getText();
                    break;
                case "course_groups":
                    courseLevel.courseGroups = new ArrayList<>();
                    readCourseGroups(courseLevel.courseGroups, jp);
                    break;
                default:
                    jp.skipChildren();
                    break;
            }
        }
        return courseLevel;
    }

    /**
     * Each nextToken moves onto the next group's START_OBJECT, and CourseGroup.fromJson consumes
     * it through its END_OBJECT, so the following nextToken reaches either another group or
     * END_ARRAY.
     */
    private static void readCourseGroups(ArrayList<CourseGroup> groups, JsonParser jp) throws IOException {
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            groups.add(CourseGroup.fromJson(jp));
        }
    }
}
