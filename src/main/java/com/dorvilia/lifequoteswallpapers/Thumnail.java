/*
 * Holds an image's bytes together with its numeric id, so the pair can be written to and read from
 * a Parcel. writeToParcel writes the byte array first and then the int. CREATOR rebuilds an
 * instance through the private Parcel constructor, which must read the fields back in that same
 * order.
 */
package com.dorvilia.lifequoteswallpapers;

import android.os.Parcel;
import android.os.Parcelable;

public class Thumnail implements Parcelable
{
    private byte[] bytesArray;
    private int imageID;

    public byte[] getbytesArray() {
        return bytesArray;
    }

    public void setbytesArray(byte[] bytesArray) {
        this.bytesArray = bytesArray;
    }

    public int getimageID() {
        return imageID;
    }

    public void setimageID(int imageID) {
        this.imageID = imageID;
    }

    //constructor
    public Thumnail(byte[] bytesArray, int imageID) {
        this.bytesArray = bytesArray;
        this.imageID = imageID;
    }

    //reads the fields in the order writeToParcel wrote them
    private Thumnail(Parcel in) {
        this(in.createByteArray(), in.readInt());
    }

    /**
     * Required by Parcelable; the framework calls createFromParcel to rebuild a single instance
     * and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<Thumnail> CREATOR = new Parcelable.Creator<Thumnail>() {
        @Override
        public Thumnail createFromParcel(Parcel in) {
            return new Thumnail(in);
        }

        @Override
        public Thumnail[] newArray(int size) {
            return new Thumnail[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    //write your object's data to the passed-in Parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the reads in the private constructor, or the id and
        // bytes come back misaligned.
        out.writeByteArray(this.getbytesArray());
        out.writeInt(this.getimageID());
    }
}
