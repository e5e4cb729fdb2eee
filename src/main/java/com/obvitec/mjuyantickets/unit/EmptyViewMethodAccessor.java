package com.obvitec.mjuyantickets.unit;

import android.view.View;

/**
 * Declares methods for setting an empty view, including a pass-through
 * variant that implementations can override to customise how the empty
 * view is added.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Pass-through method for setting the empty view.
     * @param emptyView
     */
    public void setEmptyViewInternal(View emptyView);

    /**
     * Public counterpart of setEmptyViewInternal; how the two differ is left to implementations.
     */
    public void setEmptyView(View emptyView);
}
