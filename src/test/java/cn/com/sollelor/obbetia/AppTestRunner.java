package cn.com.sollelor.obbetia;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test: Robolectric, loading org.apache.http from httpclient 4.5 rather
 * than android-all's partial copies.
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		// Until a test starts the server stand-in, the app's calls go to a closed port of this
		// machine, never to the address that URLs names.
		if (System.getProperty("obbetia.server") == null) {
			System.setProperty("obbetia.server", "http://localhost:9/ce");
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
