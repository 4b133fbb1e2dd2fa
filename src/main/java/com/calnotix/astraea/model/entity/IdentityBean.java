/*
 * Holds a category ID, its title, an application status and a selection flag, parceled in field
 * order. Equality rests on the category ID alone.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentityBean implements Parcelable {

    public String identify_title;
    public int identified;//分类ID
    public int status; //申请状态
    public boolean  is_Selected;

    public IdentityBean() {
    }

    public IdentityBean(int identified, String identify_title) {
        this.identified = identified;
        this.identify_title = identify_title;
    }

    protected IdentityBean(Parcel in) {
        this.identify_title = in.readString();
        this.identified = in.readInt();
        this.status = in.readInt();
        // The flag travels as a single byte written last; non-zero reads back as true.
        this.is_Selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identify_title);
        dest.writeInt(this.identified);
        dest.writeInt(this.status);
        dest.writeByte((byte) (this.is_Selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdentityBean> CREATOR = new Creator<IdentityBean>() {
        @Override
        public IdentityBean createFromParcel(Parcel source) {
            return new IdentityBean(source);
        }

        @Override
        public IdentityBean[] newArray(int size) {
            return new IdentityBean[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Only identified is compared: two beans with ID 3 but different titles or statuses are
        // equal, so list lookups like contains or indexOf match by ID; null or another type gives
        // false.
        if ( obj instanceof IdentityBean ){
            if ( ((IdentityBean) obj).identified == this.identified )
                return true ;
        }
        return false;
    }
}
