/*
 * Exposes five views of a scanning screen as public final fields: a loader TextView, an ImageView,
 * a ProgressBar, a RecyclerView and a FloatingActionButton. A subclass finds these views and
 * passes them in parameter order. The binding observes no fields, so it passes 0 up.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ScanBinding extends ViewDataBinding {

    public static final int LOCAL_FIELD_COUNT = 0;

    @NonNull
    public final TextView loaderTxt;

    @NonNull
    public final ImageView prgsImg;

    @NonNull
    public final ProgressBar progressBarMain;

    /**
     * The RecyclerView for listed items. This class does not set an adapter or layout manager.
     */
    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final FloatingActionButton scanFab;


    public ScanBinding(final Object $localFieldObject,
                       final View root_,
                       @NonNull TextView loaderTxt,
                       @NonNull ImageView prgsImg,
                       @NonNull ProgressBar progressBarMain,
                       @NonNull RecyclerView rv,
                       @NonNull FloatingActionButton scanFab
    ) {
        // The 0 is the observed-field count and matches LOCAL_FIELD_COUNT.
        super($localFieldObject, root_, 0);

        this.loaderTxt = loaderTxt;
        this.prgsImg = prgsImg;
        this.progressBarMain = progressBarMain;
        this.rv = rv;
        this.scanFab = scanFab;
    }

}
