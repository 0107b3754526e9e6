/*
 * Holds one printer's settings, timestamps and print schemes as a Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in exactly that order,
 * ending with the scheme list. CREATOR is the factory Android uses to rebuild single instances and
 * arrays.
 */
package com.evrivex.clientlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrinterEntity implements Parcelable {


    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and stay public.
     */
    public static final Creator<PrinterEntity> CREATOR = new Creator<PrinterEntity>() {
        @Override
        public PrinterEntity createFromParcel(Parcel source) {
            return new PrinterEntity(source);
        }

        @Override
        public PrinterEntity[] newArray(int size) {
            return new PrinterEntity[size];
        }
    };
    public List<PrintSchemeEntity> printSchemeEntityList;
    // 打印机id
    public String id = "";
    // 管理员ID
    public String merchantId = "";
    // 打印机分类
    public int type = 0;
    //    打印机BRANDID
    public int printerType = 0;
    //    打印机IP
    public String printerIp = "";
    //    打印机名称
    public String name = "";
    // 打印机宽度
    public String sizeJson = "";
    //    提示音
    public String cueToneJson = "";
    //    打印机速度
    public String speedJson = "";
    //    排序
    public long sort;
    //    是否删除
    public int isDeleted = 0;
    // 创建时间
    public long createTime;
    // 修改时间
    public long updateTime;

    public PrinterEntity() {
    }


    /**
     * Each read must match writeToParcel in both order and type. A field added to only one of the
     * two methods shifts every later read, for example leaving sort to read bytes meant for
     * another field.
     */
    protected PrinterEntity(Parcel in) {
        id = in.readString();
        merchantId = in.readString();
        type = in.readInt();
        printerType = in.readInt();
        printerIp = in.readString();
        name = in.readString();
        sizeJson = in.readString();
        cueToneJson = in.readString();
        speedJson = in.readString();
        sort = in.readLong();
        isDeleted = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        // readArrayList uses PrintSchemeEntity's class loader so that the elements written by
        // writeList can be recreated as PrintSchemeEntity objects.
        printSchemeEntityList = in.readArrayList(PrintSchemeEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the layout that the Parcel constructor reads back.
        dest.writeString(id);
        dest.writeString(merchantId);
        dest.writeInt(type);
        dest.writeInt(printerType);
        dest.writeString(printerIp);
        dest.writeString(name);
        dest.writeString(sizeJson);
        dest.writeString(cueToneJson);
        dest.writeString(speedJson);
        dest.writeLong(sort);
        dest.writeInt(isDeleted);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeList(printSchemeEntityList);
    }
}
