/*
 * A field-less value that can be both serialized and parcelled; writing puts nothing into the
 * parcel and reading takes nothing out.
 */
package access;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * State of an access configuration. It travels inside AccessConfig, both as a parcel and
 * serialized, and holds no fields of its own.
 */
public final class AccessState implements Serializable, Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<AccessState> CREATOR = new Creator<AccessState>() {
        @Override
        public AccessState createFromParcel(Parcel in) {
            // Nothing was written, so nothing is read: each parcel gives back a new, empty
            // instance.
            return new AccessState();
        }

        @Override
        public AccessState[] newArray(int size) {
            return new AccessState[size];
        }
    };
}
