/*
 * Holds one contact card as eight public strings and lets it travel in a Parcel. writeToParcel and
 * CREATOR write and read the fields in one fixed order, so a field added to one must be added to
 * the other at the same position.
 */
package yx.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人员名片数据，hxflag 为 "0" 时不能发即时消息
 */
public class Person implements Parcelable {
    public String userid;
    public String name;
    public String userType;
    public String phone;
    public String userpic;
    public String ssgsname;
    public String gw;
    /**
     * Holds the instant-message flag, compared as text.
     */
    public String hxflag;

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            // Reads the fields in exactly the order writeToParcel wrote them;
            // writeString/readString carry null values through.
            Person p = new Person();
            p.userid = in.readString();
            p.name = in.readString();
            p.userType = in.readString();
            p.phone = in.readString();
            p.userpic = in.readString();
            p.ssgsname = in.readString();
            p.gw = in.readString();
            p.hxflag = in.readString();
            return p;
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(name);
        dest.writeString(userType);
        dest.writeString(phone);
        dest.writeString(userpic);
        dest.writeString(ssgsname);
        dest.writeString(gw);
        dest.writeString(hxflag);
    }
}
