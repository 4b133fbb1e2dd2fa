/*
 * Describes a gift with number, price, image, link and count, plus local selection state; it can
 * be parceled and sorted by price.
 */
package com.calnotix.astraea.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftInfo implements Parcelable,Comparable<GiftInfo> {



    /**
     * giftNo :
     * price :
     * gift : url
     * href
     * count : 1
     */

    public String giftNo;
    public long price;
    public String gift;
    public String href;
    public int count;
    public boolean isChecked;
    /**
     * True on the side that sent the gift (set locally, not parceled).
     */
    public boolean isSender;



    public GiftInfo() {
    }


    protected GiftInfo(Parcel in) {
        this.giftNo = in.readString();
        this.price = in.readLong();
        // isChecked is written as one byte between price and gift, so it is read at the same
        // point; any non-zero byte reads as true.
        this.isChecked = in.readByte() != 0;
        this.gift = in.readString();
        this.href=in.readString();
        this.count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftNo);
        dest.writeLong(this.price);
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
        dest.writeString(this.gift);
        dest.writeString(this.href);
        dest.writeInt(this.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {
            return new GiftInfo(source);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };

    /**
     * Flips the selection flag on each call, e.g. two calls restore the first state.
     */
    public void toggle() {
        isChecked = !isChecked;
    }

    // 按价格升序排列
    @Override
    public int compareTo(GiftInfo o) {
        // Returns the price difference, so a gift priced 30 compared with one priced 100 gives -70
        // and sorts first.
        return (int) (this.price-o.price);
    }


}
