package r5;

import f5.i_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class c extends f5.d_2 {

    /**
     * Drains the whole sequence into a list. Size 0 returns i_2.b, size 1 returns a singleton
     * list, and larger results return the ArrayList itself.
     */
    public static final List toList(b_2 sequence) {
        ArrayList list = new ArrayList();
        List destination = list;

        Object item;
        // An item is added after each next(), so an infinite sequence never returns.
        for (Iterator iterator = sequence.iterator(); iterator.hasNext(); destination.add(item)) {
            item = iterator.next();
        }

        switch (destination.size()) {
            case 0:
                destination = i_2.b;
                break;
            case 1:
                destination = Collections.singletonList(destination.get(0));
                m5.c.d(destination, "singletonList(element)");
                break;
            default:
        }

        return destination;
    }
}
