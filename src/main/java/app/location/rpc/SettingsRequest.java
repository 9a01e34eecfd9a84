/*
 * Flattened with SafeParcelWriter: a header is opened, each field is written under a fixed numeric
 * id, and closing the header records the total size so a reader can skip ids it does not know.
 * SettingsRequestCreator matches fields by these ids, not by position.
 */
package app.location.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * Parcelable record that SettingsRequestCreator reads; writeToParcel writes the same field ids.
 */
public final class SettingsRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SettingsRequest> CREATOR = new SettingsRequestCreator();

    public final int firstInt;
    public final int secondInt;
    public final String firstString;
    public final String secondString;
    public final String thirdString;
    public final int thirdInt;
    public final List<Feature> list;
    public final SettingsRequest nested;

    public SettingsRequest(int firstInt, int secondInt, String firstString, String secondString,
            String thirdString, int thirdInt, List list, SettingsRequest nested) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.firstString = firstString;
        this.secondString = secondString;
        this.thirdString = thirdString;
        this.thirdInt = thirdInt;
        this.list = list;
        this.nested = nested;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // start is where the header sits; finishObjectHeader needs it to write the length back at
        // that spot.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, firstInt);
        SafeParcelWriter.writeInt(parcel, 2, secondInt);
        SafeParcelWriter.writeString(parcel, 3, firstString, false);
        SafeParcelWriter.writeString(parcel, 4, secondString, false);
        // Ids 5 and 6 hold thirdInt and then thirdString, which is not the declaration order;
        // changing an id breaks reading of parcels written by the other side.
        SafeParcelWriter.writeInt(parcel, 5, thirdInt);
        SafeParcelWriter.writeString(parcel, 6, thirdString, false);
        // With false, a null nested request or a null list is not written at all.
        SafeParcelWriter.writeParcelable(parcel, 7, nested, flags, false);
        SafeParcelWriter.writeTypedList(parcel, 8, list, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
