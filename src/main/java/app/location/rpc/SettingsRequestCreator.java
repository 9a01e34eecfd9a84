package app.location.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import common.ParcelableEntry;
import parcel.ParcelFieldReader;

public final class SettingsRequestCreator implements Parcelable.Creator<SettingsRequest> {
    @Override
    public final SettingsRequest[] newArray(int size) {
        return new SettingsRequest[size];
    }

    @Override
    public final SettingsRequest createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectHeader(parcel);
        IndexedListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        List list = RegularImmutableList.EMPTY;
        SettingsRequest nested = null;
        String firstString = null;
        String secondString = null;
        String thirdString = null;
        int firstInt = 0, secondInt = 0, thirdInt = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case '\u0001':
                    firstInt = ParcelFieldReader.readInt(parcel, header);
                    break;
                case '\u0002':
                    secondInt = ParcelFieldReader.readInt(parcel, header);
                    break;
                case '\u0003':
                    firstString = ParcelFieldReader.readString(parcel, header);
                    break;
                case '\u0004':
                    secondString = ParcelFieldReader.readString(parcel, header);
                    break;
                case '\u0005':
                    thirdInt = ParcelFieldReader.readInt(parcel, header);
                    break;
                case '\u0006':
                    thirdString = ParcelFieldReader.readString(parcel, header);
                    break;
                case '\u0007':
                    nested = ParcelFieldReader.readParcelable(parcel, header, SettingsRequest.CREATOR);
                    break;
                case '\b':
                    list = ParcelFieldReader.readTypedList(parcel, header, ParcelableEntry.CREATOR);
                    break;
                default:
                    ParcelFieldReader.skipField(parcel, header);
            }
        }
        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new SettingsRequest(firstInt, secondInt, firstString, secondString, thirdString, thirdInt, list, nested);
    }
}
