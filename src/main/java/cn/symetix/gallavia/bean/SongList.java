/*
 * Holds a song-list id and name and can travel in a Parcel or by Java serialization. writeToParcel
 * writes the two strings, and CREATOR reads them back in the same order into a new instance.
 */
package cn.symetix.gallavia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SongList implements Parcelable,Serializable{

    private String slid;
    private String name;

    public static final Creator<SongList> CREATOR = new Creator<SongList>() {
        @Override
        public SongList createFromParcel(Parcel parcel) {
            SongList song = new SongList();
            // Strings must be read in the order writeToParcel wrote them, slid then name, or the
            // two values come back swapped.
            song.slid = parcel.readString();
            song.name = parcel.readString();
            return song;
        }

        @Override
        public SongList[] newArray(int i) {
            return new SongList[i];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors; only two strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(slid);
        parcel.writeString(name);
    }


    public String getSlid() {
        return slid;
    }

    public void setSlid(String slid) {
        this.slid = slid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
