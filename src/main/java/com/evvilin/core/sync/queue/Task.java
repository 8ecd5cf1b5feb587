/*
 * Contract for work started with a Context that reports through a typed callback.
 */
package com.evvilin.core.sync.queue;

import android.content.Context;

public interface Task<T> {
    public void execute(Context context, T callback);
}
