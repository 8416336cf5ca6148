/*
 * Holds a remote image URL and a local file path, and passes them between Android components as a
 * Parcelable. writeToParcel writes image_url and then realPath. Both the Parcel constructor and
 * CREATOR read them back in that same order, so the three must stay matched or the two values
 * swap.
 */
package com.vellavio.music.chs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableImage implements Parcelable {

    /**
     * A remote link to the image, while realPath is its local path on the phone; either one can be
     * null.
     */
    private String image_url; ///远程的链接地址，如：http://image_url.png
    private String realPath; //手机本地的图片路径，如：/sdcard/dir/image_url.png

    protected ParcelableImage(Parcel in) {
        image_url = in.readString();
        realPath = in.readString();
    }

    public ParcelableImage() {
    }

    public ParcelableImage(String image_url) {
        this.image_url = image_url;
    }

    public static final Creator<ParcelableImage> CREATOR = new Creator<ParcelableImage>() {
        @Override
        public ParcelableImage createFromParcel(Parcel in) {
            // Uses the no-argument constructor and reads the fields itself, so the protected
            // Parcel constructor is not used on this path.
            ParcelableImage image = new ParcelableImage();
            image.image_url = in.readString();
            image.realPath = in.readString();
            return image;
        }

        @Override
        public ParcelableImage[] newArray(int size) {
            // Returns an array of nulls that Android fills in itself when it unpacks an array.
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
        // Zero means the parcel contains no file descriptors.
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
