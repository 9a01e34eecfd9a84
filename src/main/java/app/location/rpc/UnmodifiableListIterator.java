/*
 * A ListIterator base whose add, remove and set each throw UnsupportedOperationException through
 * throwUnsupported, leaving subclasses with only the navigation methods.
 */
package app.location.rpc;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class UnmodifiableListIterator implements ListIterator, Iterator {

    @Deprecated
    public final void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void add(Object e) {
        throwUnsupported();
    }

    @Override
    public final void remove() {
        throwUnsupported();
        throw null;
    }

    @Override
    @Deprecated
    public final void set(Object e) {
        throwUnsupported();
    }
}
