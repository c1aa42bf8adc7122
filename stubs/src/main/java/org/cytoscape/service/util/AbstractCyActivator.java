// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.service.util;

import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Base activator whose helpers look services up in, and register them with, the bundle context.
 */
public abstract class AbstractCyActivator implements BundleActivator {
	/**
	 * Services registered through the context are unregistered by the framework when the bundle
	 * stops, so nothing is left to do here.
	 */
	@Override
	public void stop(BundleContext bc) {
	}

	protected <S> S getService(BundleContext bc, Class<S> serviceClass) {
		return bc.getService(bc.getServiceReference(serviceClass));
	}

	protected void registerService(BundleContext bc, Object service, Class<?> serviceClass, Properties props) {
		Hashtable<String, Object> serviceProperties = new Hashtable<>();
		props.forEach((key, value) -> serviceProperties.put(key.toString(), value));
		bc.registerService(serviceClass.getName(), service, serviceProperties);
	}
}
