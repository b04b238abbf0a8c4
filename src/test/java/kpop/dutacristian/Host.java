package kpop.dutacristian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the host's part that Robolectric leaves out: one real instance of each service, whose
 * binder answers bindService, and which is handed every intent that the app starts.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One controller per service class, created on first use and kept until stop().
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Incremented on each delivery, so every onStartCommand gets a new start id across all
	 * services: 1, 2, 3 and so on.
	 */
	private int startId;

	Host() {
		// The player binds AudioService with several actions: its binder answers by default
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service(AudioService.class).onBind(new Intent(app, AudioService.class)));
		// Only an intent that filterEquals this one is answered with the cache binder.
		final Intent cache = new Intent(app, AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, cache.getComponent(),
				service(AudioCacheService.class).onBind(cache));
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(final Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(type, controller);
		}
		return (T) controller.get();
	}

	/** Destroys a service, as the system does once it has stopped itself. */
	void stop(final Class<? extends Service> type) {
		// After removal, a later service() or delivery creates a new instance; a type that was
		// never created throws here.
		services.remove(type).destroy();
	}

	/** Hands each started intent to its service until the app and its services are idle. */
	void run() {
		// Repeats because handling an intent can start more services or post more work; it stops
		// when a pass delivers nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (ServiceController<? extends Service> controller : services.values()) {
				// An IntentService handles intents on its own looper, which idling the main looper
				// does not run.
				if (controller.get() instanceof IntentService) {
					shadowOf(workerLooper((IntentService) controller.get())).idle();
				}
			}
			// Idles the main looper again to run what the workers posted back.
			shadowOf(Looper.getMainLooper()).idle();
		} while (deliverStarted());
	}

	boolean deliverStarted() {
		boolean delivered = false;
		Intent intent;
		// Each started intent is taken off the queue once, so none is delivered twice.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Robolectric also records bindService's intent: the app binds with these two and
			// starts its services with other intents
			if (!intent.filterEquals(new Intent(app, AudioCacheService.class))
					&& !"kpop.dutacristian.audio.action.START".equals(intent.getAction())) {
				delivered = true;
				deliver(intent);
			}
		}
		return delivered;
	}

	private void deliver(final Intent intent) {
		final Class<? extends Service> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		service(type);
		services.get(type).withIntent(intent).startCommand(0, ++startId);
	}

	/**
	 * mServiceLooper is a private field of IntentService; if it is not found, the lookup throws
	 * IllegalStateException.
	 */
	private static Looper workerLooper(final IntentService service) {
		try {
			final Field field = IntentService.class.getDeclaredField("mServiceLooper");
			field.setAccessible(true);
			return (Looper) field.get(service);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
