package androidx.databinding;

/**
 * Supplies the instances of binding adapters that are instance methods. Every adapter here is
 * static, so there is nothing to supply.
 */
public interface DataBindingComponent {
}
