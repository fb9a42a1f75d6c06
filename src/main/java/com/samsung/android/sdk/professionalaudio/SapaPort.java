/*
 * Describes one port by its full name, signal type (audio 1 or MIDI 2) and direction (out 1 or in
 * 2), and can travel through a Parcel. The public constructor validates both types and derives the
 * short port name from the full name. writeToParcel and the private Parcel constructor must keep
 * the same field order. Equality compares the full name and both types.
 */
package com.samsung.android.sdk.professionalaudio;

import android.os.Parcel;
import android.os.Parcelable;

public final class SapaPort implements Parcelable {
    public static final int API_LEVEL = 1;
    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<SapaPort> CREATOR = new Creator<SapaPort>() {
        public SapaPort createFromParcel(Parcel in) {
            return new SapaPort(in);
        }

        public SapaPort[] newArray(int size) {
            return new SapaPort[size];
        }
    };
    public static final int INOUT_TYPE_IN = 2;
    public static final int INOUT_TYPE_OUT = 1;
    public static final int SIGNAL_TYPE_AUDIO = 1;
    public static final int SIGNAL_TYPE_MIDI = 2;
    private String mFullName;
    private int mInOutType;
    private String mPortName;
    private int mSignalType;

    String getPortName() {
        return this.mPortName;
    }

    public String getFullName() {
        return this.mFullName;
    }

    public String getName() {
        return this.mPortName;
    }

    public int getSignalType() {
        return this.mSignalType;
    }

    public int getInOutType() {
        return this.mInOutType;
    }

    public SapaPort(String fullName, int signalType, int inOutType) throws IllegalArgumentException {
        // Signal type is checked first, so when both types are invalid the message names
        // signalType.
        if (!(signalType == 1 || signalType == 2)) {
            throw new IllegalArgumentException("The signalType parameter is invalid");
        } else if (inOutType == 2 || inOutType == 1) {
            this.mFullName = fullName;
            this.mSignalType = signalType;
            this.mInOutType = inOutType;
            try {
                // The short name is the text after the last colon, e.g. "system:capture_1" gives
                // "capture_1"; with no colon, lastIndexOf returns -1 and the whole name is kept. A
                // null fullName throws here and is turned into an IllegalArgumentException.
                this.mPortName = fullName.substring(fullName.lastIndexOf(":") + 1);
            } catch (NullPointerException e) {
                throw new IllegalArgumentException("the fullName parameter is null");
            } catch (IndexOutOfBoundsException e) {
                throw new IllegalArgumentException("the fullName parameter is invalid");
            }
        } else {
            throw new IllegalArgumentException("The inOutType parameter is invalid");
        }
    }

    /**
     * mPortName is left out of the comparison; the public constructor always derives it from
     * mFullName.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        if (!(other instanceof SapaPort)) {
            return false;
        }
        SapaPort otherSapaPort = (SapaPort) other;
        if ((this.mFullName == otherSapaPort.mFullName || (this.mFullName != null && this.mFullName.equals(otherSapaPort.mFullName))) && this.mSignalType == otherSapaPort.mSignalType && this.mInOutType == otherSapaPort.mInOutType) {
            return true;
        }
        return false;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the full name, port name, signal type and direction in that order; the Parcel
     * constructor reads the same order, so the two must change together.
     */
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.mFullName);
        out.writeString(this.mPortName);
        out.writeInt(this.mSignalType);
        out.writeInt(this.mInOutType);
    }

    /**
     * Every instance returns the same value, which stays consistent with equals.
     */
    public int hashCode() {
        return 41;
    }

    /**
     * Copies the fields as written, without the public constructor's validation.
     */
    private SapaPort(Parcel in) {
        this.mFullName = in.readString();
        this.mPortName = in.readString();
        this.mSignalType = in.readInt();
        this.mInOutType = in.readInt();
    }
}
