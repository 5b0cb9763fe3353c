/*
 * Declares four notification methods for open, close, expand and collapse events.
 */
package com.evlevan.callback;

public interface Callback {
    void onOpen();

    void onClose();

    void onExpand();

    void onCollapse();
}
