/*
 * A read-only, random-access List base whose equals, hashCode, search, iteration and subList are
 * built on size() and get(i) from subclasses. The index-based mutators here throw
 * UnsupportedOperationException. Iterators are IndexedListIterator instances over the list, and
 * every empty list shares one iterator.
 */
package app.location.rpc;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableList extends ReadOnlyCollection implements List, RandomAccess {
    public static final IndexedListIterator EMPTY_ITERATOR =
            new IndexedListIterator(RegularImmutableList.EMPTY, 0);

    @Override
    public final boolean equals(@CheckForNull Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List<?> that = (List<?>) obj;
        int size = this.size();
        if (size != that.size()) {
            return false;
        }
        // Sizes already match at this point, so a pairwise index comparison decides equality.
        if (that instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!Objects.equals(this.get(i), that.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Without random access both lists are walked through their iterators
        IndexedListIterator thisIterator = this.listIterator(0);
        Iterator<?> thatIterator = that.iterator();
        while (thisIterator.hasNext()) {
            if (!thatIterator.hasNext()
                    || !Objects.equals(thisIterator.next(), thatIterator.next())) {
                return false;
            }
        }
        // The result is true only when both iterators finish together.
        return !thatIterator.hasNext();
    }

    @Override
    public void copyIntoArray(Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[i] = get(i);
        }
    }

    @Override
    @Deprecated
    public final void add(int index, Object element) {
        // The index-based add, addAll, remove and set all throw.
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(@CheckForNull Object object) {
        return indexOf(object) >= 0;
    }

    @Override
    @Deprecated
    public final ImmutableList asImmutableList() {
        return this;
    }

    @Override
    public final IndexedListIterator typedListIterator() {
        return listIterator(0);
    }

    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        checks.IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.size());
        // With size 5, subList(0, 5) returns this, subList(2, 2) returns EMPTY, and subList(1, 3)
        // returns a view of length 2 starting at offset 1.
        int length = toIndex - fromIndex;
        return length == size()
                ? this
                : length == 0
                ? RegularImmutableList.EMPTY : new SubListView(this, fromIndex, length);
    }

    @Override
    public final int hashCode() {
        // Uses the same 31-based formula as List.hashCode, so this list hashes like equal lists of
        // other types. A single-element list of "a" gives 31 * 1 + 97 = 128.
        int hashCode = 1;
        int size = this.size();
        for (int i = 0; i < size; i++) {
            hashCode = 31 * hashCode + this.get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public final IndexedListIterator listIterator(int index) {
        checks.IndexChecks.checkPositionIndex(index, this.size());
        // All empty lists share EMPTY_ITERATOR instead of allocating a new one.
        return this.isEmpty() ? EMPTY_ITERATOR : new IndexedListIterator(this, index);
    }

    @Override
    public final int indexOf(@CheckForNull Object object) {
        // null is never found, so contains(null) is always false.
        if (object == null) {
            return -1;
        }
        int length = this.size();
        for (int i = 0; i < length; i++) {
            if (object.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final Iterator iterator() {
        return this.listIterator();
    }

    @Override
    public final int lastIndexOf(@CheckForNull Object object) {
        if (object == null) {
            return -1;
        }
        // Scans from the end so that the highest matching index is returned.
        for (int i = this.size() - 1; i >= 0; i--) {
            if (object.equals(this.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    @Deprecated
    public final Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }
}
