/*
 * An up-listener whose identity rests on its delegate. onNavigateUp always answers false, and
 * equals and hashCode both go through FalseSupplier.INSTANCE, so any two instances compare alike
 * whatever function they were built with.
 */
package app.ui.activity;

import androidx.navigation.ui.AppBarConfiguration;

import com.quarivo.hafez.view.activity.MainActivity;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionAdapter;

/**
 * Navigate-up listener that never handles the event itself.
 */
public final class NavigateUpFallback implements AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {

    /**
     * The passed function is ignored; the delegate is always FalseSupplier.INSTANCE.
     */
    public NavigateUpFallback(Function0 function) {
    }

    @Override
    public final boolean onNavigateUp() {
        // False tells the navigation code that the up event was not handled here.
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
        return ((obj instanceof AppBarConfiguration.OnNavigateUpListener) && (obj instanceof FunctionAdapter)) ? MainActivity.FalseSupplier.INSTANCE.equals(((FunctionAdapter) obj).getFunctionDelegate()) : false;
    }

    @Override
    public final int hashCode() {
        // Every instance shares this one hash.
        return MainActivity.FalseSupplier.INSTANCE.hashCode();
    }
}
