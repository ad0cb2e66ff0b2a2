/*
 * Stand-in for the androidx.databinding runtime (not served by any registry reached here): only
 * the members the project's generated bindings call.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
