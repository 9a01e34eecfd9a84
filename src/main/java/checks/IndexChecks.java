/*
 * Guards for list indexing: element indexes exclude size, positions include it, and a range must
 * lie within the positions and be in order. Example with size 3: element index 3 throws, position
 * 3 is accepted, the range [1, 3) passes, and [2, 1) throws.
 */
package checks;

/**
 * Index checks for lists; each throws IndexOutOfBoundsException when an index is out of range.
 */
public final class IndexChecks {

    /** index must name an element: 0 <= index < size. */
    public static void checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " not in [0, " + size + ")");
        }
    }

    /** index must be a position between elements: 0 <= index <= size. */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + " not in [0, " + size + "]");
        }
    }

    /** start and end must be positions with start <= end. */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("range [" + start + ", " + end + ") not in [0, " + size + "]");
        }
    }
}
