package ui;

import com.calvoria.mobileaccess.fragment.BleListFragment;

/**
 * The reader list's work off the UI thread, by kind. 0: the list's own scan takes over, so the
 * background service is stopped.
 */
public final class ScanRunnable implements Runnable {
    public final BleListFragment fragment;
    public final int kind;

    public ScanRunnable(BleListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fragment.serviceManager.stopBackgroundService();
                break;
        }
    }
}
