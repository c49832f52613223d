/*
 * Implements Parcelable by hand: writeToParcel writes selected, count and the goods item in that
 * order, and the Parcel constructor reads them back in the same order. CREATOR is what Android
 * calls to rebuild single objects and arrays from a Parcel.
 */
package com.mibelix.treatment.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart line: a goods item, how many units of it and whether it is selected. Passed to the
 * order screen in a Parcelable list; the goods item travels as Serializable inside the parcel.
 */
public class ShoppingCartEntity implements Parcelable {
    private boolean selected;
    private int count;
    private GoodsEntity integralGoods;

    public ShoppingCartEntity() {
    }

    protected ShoppingCartEntity(Parcel in) {
        // The read order must match writeToParcel exactly; the boolean travels as a byte, 1 for
        // true, and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        count = in.readInt();
        // A null goods item is written and read back as null; the goods item is rebuilt through
        // Java serialization, so GoodsEntity's serialVersionUID must match on both sides.
        integralGoods = (GoodsEntity) in.readSerializable();
    }

    /**
     * Android looks this field up by the exact name CREATOR, so renaming it breaks unparcelling.
     */
    public static final Creator<ShoppingCartEntity> CREATOR = new Creator<ShoppingCartEntity>() {
        @Override
        public ShoppingCartEntity createFromParcel(Parcel in) {
            return new ShoppingCartEntity(in);
        }

        @Override
        public ShoppingCartEntity[] newArray(int size) {
            return new ShoppingCartEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(count);
        dest.writeSerializable(integralGoods);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public GoodsEntity getIntegralGoods() {
        return integralGoods;
    }

    public void setIntegralGoods(GoodsEntity integralGoods) {
        this.integralGoods = integralGoods;
    }
}
