/*
 * Describes one image, video or audio item by tag, link and local value, with a MediaType fixed at
 * construction. fromJson parses one JSON object into a Media of the type the caller supplies, and
 * readList repeats that over a JSON array, so the type comes from the caller and never from the
 * JSON. Parceling stores the type as its enum ordinal.
 */
package com.albenia.demoapp.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class Media implements Parcelable {
    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO
    };
    public String tag;
    public String link;
    public String local;
    public MediaType type;

    public Media (MediaType mt){
        type=mt;
    }

    public Media(Parcel in) {
        tag = in.readString();
        link = in.readString();
        local = in.readString();
        // Ordinal 0 maps to IMAGE and 1 to VIDEO; any other int, including AUDIO's 2, gives AUDIO.
        switch (in.readInt()) {
            case 0:
                type = MediaType.IMAGE;
                break;
            case 1:
                type = MediaType.VIDEO;
                break;
            default:
                type = MediaType.AUDIO;
        }

    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public static Media fromJson(JsonParser jp, MediaType mt) throws IOException {
        Media media = new Media(mt);
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String token = jp.getCurrentName();
            jp.nextToken();
            switch (token) {
                case "tag":
                    media.tag = jp.getText();
                    break;
                case "link":
                    media.link = jp.getText();
                    break;
                case "local":
                    media.local = jp.getText();
                default:
                    jp.skipChildren();
            }
        }
        return media;
    }

    /**
     * Expects the parser on the array's START_ARRAY and appends to the given list, keeping
     * whatever it already held; an empty array adds nothing.
     */
    public static void readList(ArrayList<Media> images, JsonParser jp, MediaType type) throws IOException {
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            images.add(Media.fromJson(jp, type));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(link);
        dest.writeString(local);
        // Reordering MediaType would change these ordinals, and the switch in the Parcel
        // constructor would then restore a different type.
        dest.writeInt(type.ordinal());
    }
}
