/*
 * Forwards one memory-trim event to a supplied callback: only TRIM_MEMORY_UI_HIDDEN, raised when
 * the app's UI leaves the screen, calls trimMemory. Other trim levels, configuration changes and
 * low-memory events do nothing.
 */
package com.evvetra.cloudorder.base.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public class MemoryManager implements ComponentCallbacks2 {

    private MemoryManagerInterface memoryManagerInterface;

    public MemoryManager(MemoryManagerInterface memoryManagerInterface) {
        this.memoryManagerInterface = memoryManagerInterface;
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                memoryManagerInterface.trimMemory();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    public interface MemoryManagerInterface {
        public void trimMemory();
    }

}
