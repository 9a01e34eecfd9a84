/*
 * An array-backed ImmutableList whose contents are the first size slots of elements, with offset 0
 * and no partial view.
 */
package app.location.rpc;

public final class RegularImmutableList extends ImmutableList {
    public static final RegularImmutableList EMPTY =
            new RegularImmutableList(0, new Object[0]);

    public final transient int size;
    public final transient Object[] elements;

    /**
     * The array is stored as given, so size may be smaller than array.length, and later writes to
     * the array show through.
     */
    public RegularImmutableList(int size, Object[] array) {
        this.elements = array;
        this.size = size;
    }

    @Override
    public final void copyIntoArray(Object[] dst) {
        System.arraycopy(elements, 0, dst, 0, size);
    }

    @Override
    public final int getLength() {
        return size;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final Object[] internalArray() {
        return elements;
    }

    @Override
    public final Object get(int index) {
        checks.IndexChecks.checkElementIndex(index, size);
        Object object = elements[index];
        // Throws NullPointerException for a null slot, so get never returns null.
        object.getClass();
        return object;
    }

    @Override
    public final int size() {
        return size;
    }
}
