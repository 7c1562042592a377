package androidx.databinding;

/**
 * Stand-in for the interface that the data-binding compiler (not served) generates per app;
 * DataBindingUtil's overloads name it. This app's layouts have no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
