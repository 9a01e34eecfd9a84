/*
 * Every get adds offset and reads from the parent, checking the index against length rather than
 * the parent's size: with offset 2 and length 3, get(0) reads parent element 2, and get(3) throws.
 */
package app.location.rpc;

/**
 * Window of length elements on a parent list, starting at offset. It copies nothing.
 */
public final class SubListView extends ImmutableList {
    public final ImmutableList parent;
    public final int offset;
    public final int length;

    public SubListView(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        checks.IndexChecks.checkElementIndex(index, length);
        return parent.get(index + offset);
    }

    @Override
    public final int size() {
        return length;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }
}
