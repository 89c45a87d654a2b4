package app.ui.activity;

import com.quarivo.hafez.view.activity.MainActivity;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionAdapter;

/**
 * Navigate-up listener that never handles the event itself.
 */
public final class MainActivityKey implements e.p.f0.a.a_2, FunctionAdapter {

    /**
     * The passed function is ignored; the delegate is always FalseSupplier.INSTANCE.
     */
    public MainActivityKey(Function0 function) {
    }

    @Override
    public final boolean a() {
        return false;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return MainActivity.FalseSupplier.INSTANCE;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal to any adapter of this listener type whose delegate is FalseSupplier, and hashCode
        // matches so equal instances hash alike.
        return ((obj instanceof e.p.f0.a.a_2) && (obj instanceof FunctionAdapter)) ? MainActivity.FalseSupplier.INSTANCE.equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
    }

    @Override
    public final int hashCode() {
        return MainActivity.FalseSupplier.INSTANCE.hashCode();
    }
}
