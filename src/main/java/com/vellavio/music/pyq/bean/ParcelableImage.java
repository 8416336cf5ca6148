/*
 * Parcelable holder for an image path and a second "real" path. writeToParcel writes image_url and
 * then realPath, and both CREATOR and the protected constructor read them back in that same order,
 * so the order must stay matched.
 */
package com.vellavio.music.pyq.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableImage implements Parcelable {

    private String image_url;
    private String realPath;


    public ParcelableImage(){

    }
    public ParcelableImage(String image_url) {
        this.image_url = image_url;
    }


    protected ParcelableImage(Parcel in) {
        image_url = in.readString();
        realPath = in.readString();
    }

    public static final Creator<ParcelableImage> CREATOR = new Creator<ParcelableImage>() {
        @Override
        public ParcelableImage createFromParcel(Parcel in) {
            ParcelableImage image = new ParcelableImage();
            image.image_url = in.readString();
            image.realPath = in.readString();
            return image;
        }

        @Override
        public ParcelableImage[] newArray(int size) {
            return new ParcelableImage[size];
        }
    };

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_url);
        dest.writeString(realPath);
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }
}
