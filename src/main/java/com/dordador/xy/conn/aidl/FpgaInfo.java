/*
 * Carries one set of twelve text readings across Binder as a Parcelable: version, position and
 * size, humidity, temperature, voltages, door state and smoke. ConnService.sendFpgaInfoToWeb sends
 * these records as a list.
 */
package com.dordador.xy.conn.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class FpgaInfo implements Parcelable {

    /**
     * Used by createTypedArrayList in ConnService.Stub to rebuild each list element from the
     * incoming Parcel.
     */
    public static final Creator<FpgaInfo> CREATOR = new Creator<FpgaInfo>() {

        @Override
        public FpgaInfo createFromParcel(Parcel parcel) {
            return new FpgaInfo(parcel);
        }

        @Override
        public FpgaInfo[] newArray(int size) {
            return new FpgaInfo[size];
        }
    };
    public String cardVoltage;
    public String doorOpened;
    public String externalVoltage1;
    public String externalVoltage2;
    public String height;
    public String humidity;
    public String smoke;
    public String temperature;
    public String version;
    public String width;
    public String x;
    public String y;

    public FpgaInfo() {
    }

    private FpgaInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the wire format, and readFromParcel must read the same twelve
        // strings in the same order. A new field has to go at the same position in both methods,
        // or every later field shifts into the wrong variable.
        parcel.writeString(version);
        parcel.writeString(x);
        parcel.writeString(y);
        parcel.writeString(width);
        parcel.writeString(height);
        parcel.writeString(humidity);
        parcel.writeString(temperature);
        parcel.writeString(cardVoltage);
        parcel.writeString(externalVoltage1);
        parcel.writeString(externalVoltage2);
        parcel.writeString(doorOpened);
        parcel.writeString(smoke);
    }

    public void readFromParcel(Parcel parcel) {
        version = parcel.readString();
        x = parcel.readString();
        y = parcel.readString();
        width = parcel.readString();
        height = parcel.readString();
        humidity = parcel.readString();
        temperature = parcel.readString();
        cardVoltage = parcel.readString();
        externalVoltage1 = parcel.readString();
        externalVoltage2 = parcel.readString();
        doorOpened = parcel.readString();
        smoke = parcel.readString();
    }
}
