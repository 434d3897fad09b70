package br.com.lanvirel.solitate;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric, which here leaves out the content providers of the manifest, made to install them
 * when it creates the application, as a device does at the app's start (WorkManager starts there).
 */
public class ExecutorRobolectric extends RobolectricTestRunner {

	public ExecutorRobolectric(Class<?> classe) throws InitializationError {
		super(classe);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod metodo, Method metodoNoSandbox) throws Throwable {
		Object ambiente = ((AndroidSandbox) sandbox).getTestEnvironment();
		ambiente.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(ambiente, true);
		super.beforeTest(sandbox, metodo, metodoNoSandbox);
	}
}
