package kpop.dutacristian;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that hands a bound client the service itself.
 */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	/**
	 * Hands over the object itself, so this only serves clients in the same process.
	 */
	public Service getService() {
		return service;
	}
}
