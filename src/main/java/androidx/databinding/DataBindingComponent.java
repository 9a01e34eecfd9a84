package androidx.databinding;

/**
 * What the data binding plugin generates when a module declares no binding adapters.
 */
public interface DataBindingComponent {
}
