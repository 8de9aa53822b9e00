// Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime, not
// served by Maven Central): the component handed to bindings; this app's bindings use no instance
// binding adapters, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
