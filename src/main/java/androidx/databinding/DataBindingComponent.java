package androidx.databinding;

/**
 * What the data binding compiler generates for the app: no binding adapters are used.
 */
public interface DataBindingComponent {
}
