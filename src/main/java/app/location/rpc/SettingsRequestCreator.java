/*
 * Rebuilds a SettingsRequest from a safe-parcel. It reads the object header to find the end
 * position, then loops over tagged fields until that position, assigning each known field id to a
 * local and skipping unknown ones. Fields that never appear keep their defaults: 0 for ints, null
 * for strings and the nested request, and the empty list.
 */
package app.location.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SettingsRequestCreator implements Parcelable.Creator<SettingsRequest> {
    @Override
    public final SettingsRequest[] newArray(int size) {
        return new SettingsRequest[size];
    }

    @Override
    public final SettingsRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        List list = RegularImmutableList.EMPTY;
        SettingsRequest nested = null;
        String firstString = null;
        String secondString = null;
        String thirdString = null;
        // Field ids map to constructor arguments out of order: field 5 fills the sixth argument
        // and field 6 fills the fifth.
        int firstInt = 0, secondInt = 0, thirdInt = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    secondInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    thirdInt = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    thirdString = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    // Field 7 recurses through SettingsRequest.CREATOR, so requests can nest.
                    nested = SafeParcelReader.createParcelable(parcel, header, SettingsRequest.CREATOR);
                    break;
                case 8:
                    list = SafeParcelReader.createTypedList(parcel, header, Feature.CREATOR);
                    break;
                default:
                    // Skipping by the header's length keeps later fields readable when a sender
                    // adds new ids.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails if reading stopped anywhere other than the header's end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SettingsRequest(firstInt, secondInt, firstString, secondString, thirdString, thirdInt, list, nested);
    }
}
