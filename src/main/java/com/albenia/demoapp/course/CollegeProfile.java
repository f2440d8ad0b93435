/*
 * Builds a CollegeProfile from one JSON object with a streaming Jackson parser: the parser must
 * sit on the object's START_OBJECT, and fromJson reads field names until the matching END_OBJECT.
 * Logo and banner are parsed as single Media objects, and images and videos as arrays through
 * Media.readList, tagged IMAGE or VIDEO by the caller. Fields absent from the JSON stay null.
 */
package com.albenia.demoapp.course;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class CollegeProfile {
    public String name;
    public String collegeId;
    public Media logo;
    public Media banner;
    public String slogan;
    public String article;
    public ArrayList<Media> images;
    public ArrayList<Media> videos;

    public static CollegeProfile fromJson(JsonParser parser) throws IOException {
        CollegeProfile profile = new CollegeProfile();
        // Each pass reads a field name, then advances to its value; for unknown names skipChildren
        // skips the whole value, including nested objects or arrays, so the loop stays aligned on
        // the next field name.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String token = parser.getCurrentName();
            parser.nextToken();
            switch(token) {
                case "name":
                    profile.name = parser.getText();
                    break;
                case "logo":
                    profile.logo = Media.fromJson(parser, Media.MediaType.IMAGE);
                    break;
                case "banner":
                    profile.banner = Media.fromJson(parser, Media.MediaType.IMAGE);
                    break;
                case "article":
                    profile.article = parser.getText();
                    break;
                case "slogan":
                    profile.slogan = parser.getText();
                    break;
                case "college_id":
                    profile.collegeId = parser.getText();
                    break;
                case "images":
                    profile.images = new ArrayList<Media>();
                    Media.readList(profile.images, parser, Media.MediaType.IMAGE);
                    break;
                case "videos":
                    profile.videos = new ArrayList<Media>();
                    Media.readList(profile.videos, parser, Media.MediaType.VIDEO);
                    break;
                default:
                    parser.skipChildren();
            }
        }
        return profile;
    }
}
