/*
 * position is a cursor between elements: next returns the element at it and moves right, while
 * previous moves left and returns that element. Example on a list of three, starting at position
 * 1: next gives element 1, then previous gives element 1 again, and nextIndex is back to 1. Past
 * either end, both throw NoSuchElementException.
 */
package app.location.rpc;

import java.util.NoSuchElementException;

/**
 * Walks an ImmutableList by index, starting at the given position (0 to size inclusive).
 */
public final class IndexedListIterator extends UnmodifiableListIterator {
    public final ImmutableList list;
    public int position;

    public IndexedListIterator(ImmutableList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public final boolean hasNext() {
        return position < list.size();
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }

    @Override
    public final int nextIndex() {
        return position;
    }

    @Override
    public final boolean hasPrevious() {
        return position > 0;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return list.get(--position);
    }

    @Override
    public final int previousIndex() {
        return position - 1;
    }
}
