/*
 * Turns a Kotlin Sequence into a List in one pass over its iterator, keeping the order; a sequence
 * that can only be iterated once is used up.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class Sequences {

    /**
     * Drains the whole sequence into a list. Size 0 returns the empty list, size 1 returns a
     * singleton list, and larger results return the ArrayList itself.
     */
    public static final List toList(Sequence sequence) {
        ArrayList list = new ArrayList();
        List destination = list;

        Object item;
        // An item is added after each next(), so an infinite sequence never returns.
        for (Iterator iterator = sequence.iterator(); iterator.hasNext(); destination.add(item)) {
            item = iterator.next();
        }

        // Only the larger result can be changed: the empty and singleton lists reject mutation, so
        // callers must not add to the returned list.
        switch (destination.size()) {
            case 0:
                destination = CollectionsKt.emptyList();
                break;
            case 1:
                destination = Collections.singletonList(destination.get(0));
                // singletonList never returns null, so this check only asserts the non-null
                // result.
                Intrinsics.checkNotNullExpressionValue(destination, "singletonList(element)");
                break;
            default:
        }

        return destination;
    }
}
