package access;

import java.io.Serializable;

/**
 * One entry of an AccessRecord; serialized with it.
 */
public final class AccessEntry implements Serializable {
}
