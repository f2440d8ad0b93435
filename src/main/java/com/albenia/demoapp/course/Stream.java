/*
 * Describes a stream with a name, description text, an icon and a list of images, built either
 * from JSON by fromJson or from a Parcel. Icon and images are parsed as IMAGE Media through
 * Media.fromJson and Media.readList. The order field starts at -1 and is neither parsed nor
 * parceled, so both construction paths leave it at -1.
 */
package com.albenia.demoapp.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class Stream implements Parcelable {
    public int order=-1;
    public String name;
    public String about;
    public Media icon;
    public ArrayList<Media> images;

    public Stream(){

    }

    public Stream(Parcel in) {
        name = in.readString();
        about=in.readString();
        // writeParcelable stores the class name before the data, so readParcelable needs a class
        // loader that can find Media; a null icon is written as a null marker and reads back as
        // null.
        icon=in.readParcelable(Media.class.getClassLoader());
        // The list must exist before readTypedList fills it, so images is never null after
        // unparceling.
        images = new ArrayList<>();
        in.readTypedList(images,Media.CREATOR );
    }

    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };

    public static Stream fromJson(JsonParser jp) throws IOException {
        Stream stream = new Stream();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String token = jp.getCurrentName();
            jp.nextToken();
            switch (token) {

                case "name":
                    stream.name = jp.getText();
                    break;

                case "about":
                    stream.about = jp.getText();
                    break;

                case "icon":
                    stream.icon  = Media.fromJson(jp, Media.MediaType.IMAGE);
                    break;

                case "images":
                    stream.images = new ArrayList<>();
                    Media.readList(stream.images, jp, Media.MediaType.IMAGE);
                    break;

                default:
                    jp.skipChildren();
            }
        }
        return stream;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(about);
        dest.writeParcelable(icon,flags);
        dest.writeTypedList(images);
    }
}
