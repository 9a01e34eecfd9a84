package tasks;

import android.animation.Animator;
import android.view.View;

import com.calvoria.mobileaccess.fragment.BleListFragment;

/**
 * Ends a rescan's spinner, by kind. 3: stops the spinner animator and hides the spinner and its
 * text; the scan itself goes on.
 */
public final class StopScanRunnable implements Runnable {
    public final BleListFragment fragment;
    public final int kind;
    public final Animator animator;

    public StopScanRunnable(BleListFragment fragment, int kind, Animator animator) {
        this.fragment = fragment;
        this.kind = kind;
        this.animator = animator;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                animator.cancel();
                fragment.binding.prgsImg.setVisibility(View.GONE);
                fragment.binding.loaderTxt.setVisibility(View.GONE);
                break;
        }
    }
}
