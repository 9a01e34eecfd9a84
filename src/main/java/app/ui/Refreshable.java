/*
 * Implementers reload their shown content each time refresh() is called.
 */
package app.ui;

/**
 * A screen whose content ViewClickHandler (kind 1) can reload.
 */
public interface Refreshable {
    void refresh();
}
