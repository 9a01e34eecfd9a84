/*
 * Binds the public devices list to RecyclerView rows, keeping no copy of its own: the row count
 * and each row's record are read from that list at the moment RecyclerView asks. Changes made to
 * the list show only after a notify call, and because the views belong to the main thread, those
 * calls go through uiHandler.
 */
package adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvoria.mobileaccess.R;

import java.util.ArrayList;

import app.binding.ReplyRowBinding;
import app.ble.scan.DeviceRecord;

/**
 * The reader list. ScanController adds, updates and sorts devices in place and refreshes the rows;
 * each row binds one DeviceRecord through ReplyRowBinding.
 */
public final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.RowHolder> {

    public final ArrayList<DeviceRecord> devices = new ArrayList<>();
    /**
     * Refreshes coming from ScanController's timer thread are posted here.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final RecyclerView recyclerView;

    public DeviceAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; RecyclerView attaches the row itself,
        // hence false.
        ReplyRowBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_ble_list, parent, false);
        return new RowHolder(binding);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.binding.setTagData(devices.get(position));
        // Binds at once instead of on the next frame, so the row is measured with the new record's
        // contents.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final ReplyRowBinding binding;

        public RowHolder(ReplyRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
