/*
 * Holds an access state with a label, creation and update times and an active flag, and can travel
 * between Android components as Serializable or through a Parcel, where the Parcel constructor
 * must read the fields in the same order writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public final class AccessConfig implements Serializable, Parcelable {
  
  public access.AccessState state;

  public String label;

  public long 
      createdAt, 
      updatedAt;

  public boolean active;

  public AccessConfig(Parcel in) {
    state = in.readParcelable(AccessConfig.class.getClassLoader());
    label = in.readString();
    createdAt = in.readLong();
    updatedAt = in.readLong();
    // The flag is stored as one byte, 1 or 0, and any nonzero byte reads back as true.
    active = in.readByte() != 0;
  }

  public AccessConfig() {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeParcelable(state, i);
    parcel.writeString(label);
    parcel.writeLong(createdAt);
    parcel.writeLong(updatedAt);
    parcel.writeByte((byte) (active ? 1 : 0));
  }

  public static final Creator<AccessConfig> CREATOR = new Creator<AccessConfig>() {
    @Override
    public AccessConfig createFromParcel(Parcel in) {
      return new AccessConfig(in);
    }

    @Override
    public AccessConfig[] newArray(int size) {
      return new AccessConfig[size];
    }
  };
}
