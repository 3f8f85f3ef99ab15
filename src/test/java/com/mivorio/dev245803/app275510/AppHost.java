package com.mivorio.dev245803.app275510;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of running the app under Robolectric: it creates the services the manifest
 * declares so that bindService connects to them, delivers the intents the app starts them with,
 * and runs the main looper while the services' worker threads do their work.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Goes up with each delivered start, so every startCommand gets a new id as Android would
     * give.
     */
    private int startId;

    public AppHost() throws Exception {
        bindByComponent();
        // services is null when the manifest declares none, so the loop below treats it as empty.
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // Every binder is set before any service is created, as a service may bind another in its
        // onCreate; Robolectric keeps one default binder, so each is also set for its explicit intent.
        for (ServiceInfo info : declared == null ? new ServiceInfo[0] : declared) {
            ComponentName name = new ComponentName(app.getPackageName(), info.name);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class));
            services.put(info.name, controller);
            // Taken from the instance before it is created, so the binder is ready before any
            // onCreate runs.
            IBinder binder = controller.get().onBind(new Intent().setComponent(name));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
            shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.create();
        }
    }

    /**
     * Android hands a bind of an explicit intent to the service it names, whatever the intent's
     * action; Robolectric looks its binders up by the whole intent, so the host looks them up by
     * the component alone.
     */
    @SuppressWarnings("unchecked")
    private static void bindByComponent() throws ReflectiveOperationException {
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Relies on the name of a private Robolectric field; if it is renamed, getDeclaredField
        // throws here.
        Field field = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
        field.setAccessible(true);
        // The existing entries are copied into the replacement map, so binders registered earlier
        // are kept.
        field.set(instrumentation, new HashMap<Intent.FilterComparison, Object>(
                (Map<Intent.FilterComparison, Object>) field.get(instrumentation)) {
            // Only getOrDefault is redirected; get and containsKey still compare the whole intent.
            @Override
            public Object getOrDefault(Object key, Object otherwise) {
                // The lookup key keeps only the component, dropping action, data and extras.
                Intent intent = new Intent().setComponent(((Intent.FilterComparison) key).getIntent().getComponent());
                // A binder is found only if it was stored under an intent that carries just a
                // component.
                return super.getOrDefault(new Intent.FilterComparison(intent), otherwise);
            }
        });
    }

    /** The one instance of a declared service, created on first use as Android does. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> type) {
        // The cast holds because controllers are keyed by the class name of type.
        return (T) service(type.getName()).get();
    }

    private ServiceController<? extends Service> service(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        // A service missing from the manifest is built and created here on first request.
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class))
                        .create();
            } catch (ClassNotFoundException e) {
                // A class name that does not load fails the test at once.
                throw new IllegalStateException(e);
            }
            services.put(className, controller);
        }
        return controller;
    }

    /**
     * Runs the app for the given time: delivers each started service intent to its service and
     * idles the main looper, so that broadcasts and posted work arrive.
     */
    public void run(long millis) throws InterruptedException {
        // Measured by the wall clock; the do-while makes at least one pass even for 0 millis.
        long end = System.currentTimeMillis() + millis;
        do {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Robolectric lists a bind among the started services too; a bind by the explicit
                // intent alone (no action, no extras) starts nothing.
                boolean bind = intent.getExtras() == null
                        && intent.filterEquals(new Intent().setComponent(intent.getComponent()));
                // Intents without a component, and binds, are not delivered.
                if (intent.getComponent() != null && !bind) {
                    // Each start gets the next id, as the framework numbers onStartCommand calls.
                    service(intent.getComponent().getClassName()).withIntent(intent)
                            .startCommand(0, ++startId);
                }
            }
            // Idling runs the main-thread work and broadcasts posted so far.
            shadowOf(Looper.getMainLooper()).idle();
            // The 20 ms pause gives the services' worker threads time before the next pass.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
