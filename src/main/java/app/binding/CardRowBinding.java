/*
 * Abstract data-binding base for a card row that holds a CardView and four TextViews handed in by
 * a subclass constructor, plus the DeviceRecord a subclass reads when it fills the labels; the
 * subclass must implement setTagData to store the record and trigger a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import app.ble.scan.DeviceRecord;

public abstract class CardRowBinding extends ViewDataBinding {

    public final TextView primaryLabel;
    public final CardView rowCard;
    public final TextView secondaryLabel;
    public final TextView tertiaryLabel;
    public final TextView quaternaryLabel;
    public DeviceRecord tagData;

    public CardRowBinding(Object component, View root, TextView primaryLabel, CardView rowCard,
                          TextView secondaryLabel, TextView tertiaryLabel, TextView quaternaryLabel) {
        // Zero is the local field count, so the base tracks no observable fields.
        super(component, root, 0);
        this.primaryLabel = primaryLabel;
        this.rowCard = rowCard;
        this.secondaryLabel = secondaryLabel;
        this.tertiaryLabel = tertiaryLabel;
        this.quaternaryLabel = quaternaryLabel;
    }

    public abstract void setTagData(DeviceRecord tagData);
}
