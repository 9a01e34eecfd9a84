/*
 * Binds one DeviceRecord to a reply row card. The constructor maps the inflated layout's card and
 * four labels, marks the binding dirty and schedules a rebind. setTagData stores the record,
 * raises a dirty bit and schedules another rebind. executeBindings then snapshots and clears the
 * bits and writes the name, address and average RSSI into the labels. All access to dirtyFlags
 * happens under the object's lock.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.ble.scan.DeviceRecord;

public final class ReplyRowBinding extends CardRowBinding {

    public static final SparseIntArray viewIds;
    public long dirtyFlags = -1L;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(com.calvoria.mobileaccess.R.id.rplRow, 5);
        viewIds.put(com.calvoria.mobileaccess.R.id.loRow, 6);
    }

    public ReplyRowBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root,
            ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIds));
    }

    // Views are looked up before the super constructor runs, so they are passed in here.
    private ReplyRowBinding(DataBindingComponent bindingComponent, View root, Object[] viewResults) {
        // Slot 0 is the root card; the labels come from slots 3, 4, 2 and 1 in that argument
        // order, so the primary label is slot 3.
        super(bindingComponent, root, (android.widget.TextView) viewResults[3],
                (androidx.cardview.widget.CardView) viewResults[0], (android.widget.TextView) viewResults[4],
                (android.widget.TextView) viewResults[2], (android.widget.TextView) viewResults[1]);
        // Clearing the layout tags that mapBindings used to locate these views leaves them free
        // now that the views are held in fields.
        this.primaryLabel.setTag(null);
        this.rowCard.setTag(null);
        this.secondaryLabel.setTag(null);
        this.tertiaryLabel.setTag(null);
        this.quaternaryLabel.setTag(null);
        // Tagging the root lets DataBindingUtil.getBinding return this instance for the view.
        root.setTag(com.calvoria.mobileaccess.R.id.dataBinding, this);
        synchronized(this) {
            // Bit 0x2 marks the first bind and 0x1 a tagData change; executeBindings handles
            // either through mask 0x3.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlagSnapshot = 0;
        synchronized(this) {
            // Taking a snapshot and clearing under the lock means a setTagData during binding sets
            // a fresh bit and causes another pass instead of being lost.
            dirtyFlagSnapshot = dirtyFlags;
            dirtyFlags = 0;
        }
        int tagDataAverageRssi = 0;
        String lostTime = null;
        String tagDataDeviceName = null;
        String firstSeenStr = null;
        String tagDataAddress = null;

        DeviceRecord tagData = this.tagData;

        // On first bind the flags are 0x2, and 0x2 & 0x3 = 2 is nonzero, so the labels are written
        // even when no record has been set yet.
        if ((dirtyFlagSnapshot & 0x3L) != 0) {

                // With a null record, name and address stay null and the RSSI stays 0, so the
                // primary label reads "0".
                if (tagData != null) {
                    tagDataDeviceName = tagData.deviceName;
                    tagDataAddress = tagData.address;
                    tagDataAverageRssi = tagData.averageRssi;
                }
            // The primary label shows the average RSSI as text, e.g. -67 becomes "-67"; the
            // secondary label is always "0".
            firstSeenStr = java.lang.Integer.toString(tagDataAverageRssi);
            lostTime = Long.toString(0L);
        }
        if ((dirtyFlagSnapshot & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.primaryLabel, firstSeenStr);
            TextViewBindingAdapter.setText(this.secondaryLabel, lostTime);
            TextViewBindingAdapter.setText(this.tertiaryLabel, tagDataAddress);
            TextViewBindingAdapter.setText(this.quaternaryLabel, tagDataDeviceName);
        }
    }

    @Override
    public final void setTagData(DeviceRecord tagData) {
        // OR-ing the bit keeps any pending first-bind bit, e.g. 0x2 | 0x1 = 0x3, and either bit
        // passes the 0x3 mask.
        this.tagData = tagData;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        synchronized(this) {}
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // The flags are reset to the first-bind value and any pending 0x1 is replaced, which
            // is harmless because both bits lead to the same full rebind.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // tagData has no BR id here; it is set through setTagData.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }
}
