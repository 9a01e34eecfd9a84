/*
 * Base for immutable collections: subclasses give the elements, an ImmutableList view and an index
 * iterator, while every mutator is final and throws, so no subclass can allow changes. The
 * @Deprecated marks make the compiler warn wherever code calls them on this type. Callers wanting
 * the raw array must check internalArray() for null first, because getOffset and getLength throw
 * unless a subclass that has an array overrides them.
 */
package app.location.rpc;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * Read-only collection: every mutator throws UnsupportedOperationException.
 */
public abstract class ReadOnlyCollection extends AbstractCollection {

    /** Copies the elements into dst from index 0. */
    public abstract void copyIntoArray(Object[] dst);

    public abstract ImmutableList asImmutableList();

    public abstract IndexedListIterator typedListIterator();

    /** Whether the elements are a window on a larger collection. */
    public abstract boolean isPartialView();

    /** The backing array, or null when there is none. */
    public Object[] internalArray() {
        return null;
    }

    /** Start of the elements in internalArray(); only collections that have one answer. */
    public int getOffset() {
        throw new UnsupportedOperationException();
    }

    /** Number of elements in internalArray(); only collections that have one answer. */
    public int getLength() {
        throw new UnsupportedOperationException();
    }

    /**
     * This is final here, so neither this class nor any subclass can add an element; the same
     * holds for every mutator below.
     */
    @Override
    @Deprecated
    public final boolean add(Object e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean removeAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
