package com.jalmero.vdpfilemanager;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * On a device every start is a new process; Robolectric runs all tests in one JVM. Process-wide
 * singletons that the app sets up at start are dropped after each test, so the next one starts as
 * a new process would.
 */
public abstract class AppTestBase {

    @After
    public void resetProcessSingletons() throws Exception {
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(EventBus.class, "defaultInstance");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
