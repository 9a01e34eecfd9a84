/*
 * Parcelable saved state that carries named Bundles alongside a parent view state. writeToParcel
 * writes the parent state, the entry count, a key array and a Bundle array. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order and rebuilds the map,
 * pairing keys[i] with bundles[i].
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * Saved state that keeps extra named {@link Bundle}s next to the wrapped parent state.
 */
public final class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> extras;

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        // Fresh state starts with no extras.
        extras = new SimpleArrayMap<>();
    }

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // Reads must follow writeToParcel's order exactly: count, then keys, then bundles; super
        // has already consumed the parent state.
        final int size = source.readInt();
        final String[] keys = new String[size];
        source.readStringArray(keys);
        final Bundle[] bundles = new Bundle[size];
        source.readTypedArray(bundles, Bundle.CREATOR);

        extras = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            extras.put(keys[i], bundles[i]);
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this))).append(" states=").append(extras)
                .append("}").toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The parent state goes first because the AbsSavedState Parcel constructor reads it before
        // anything else.
        dest.writeParcelable(getSuperState(), flags);
        final int size = extras.size();
        dest.writeInt(size);

        final String[] keys = new String[size];
        final Bundle[] values = new Bundle[size];
        // Walking indices 0 to size-1 keeps keys[i] and values[i] on the same entry.
        for (int i = 0; i < size; i++) {
            keys[i] = extras.keyAt(i);
            values[i] = extras.valueAt(i);
        }
        dest.writeStringArray(keys);
        // readTypedArray on the reading side needs an array of this same length, which the
        // constructor allocates from the written count.
        dest.writeTypedArray(values, 0);
    }
}
