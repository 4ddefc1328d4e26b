package androidx.databinding;

/** What the data binding build generates; empty since the app declares no instance binding adapters. */
public interface DataBindingComponent {
}
