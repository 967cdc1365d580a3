package com.melnevo.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sun.jna.NativeLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The runtime of {@code eclipse/run.py} started in this JVM without a workbench, with the plug-in active and its
 * services registered. Test code reaches the plug-in's and the platform's classes only through the plug-in's class
 * space, so it calls them by name.
 */
class EclipseRuntime implements AutoCloseable {

	/** The plug-in's bundle. */
	private final Bundle plugin;

	/** The shell that runs Xvfb for {@link #display()}, or null. */
	private static Process xvfb;

	/** Assembles the runtime, starts it with the workspace as instance area and waits for the plug-in's services. */
	EclipseRuntime(Path workspace) throws Exception {
		Process assemble = new ProcessBuilder("python3", "eclipse/run.py", "--no-build", "--assemble-only")
				.inheritIO().start();
		assertEquals(0, assemble.waitFor());
		EclipseStarter.setInitialProperties(Map.of("osgi.configuration.area",
				new File("target/eclipse/configuration").toURI().toString(), "osgi.instance.area",
				workspace.toUri().toString(), "osgi.clean", "true", "eclipse.ignoreApp", "true", "osgi.noShutdown",
				"true"));
		BundleContext context = EclipseStarter.startup(new String[0], null);
		plugin = Arrays.stream(context.getBundles())
				.filter(bundle -> "com.melnevo.ide".equals(bundle.getSymbolicName())).findFirst().orElseThrow();
		plugin.start();
		assertNotNull(service("com.melnevo.ide.commons.plugin.IServiceRegistry"));
	}

	/** Waits for the declarative-services runtime to register a service of the type and returns its instance. */
	Object service(String type) throws Exception {
		BundleContext context = plugin.getBundleContext();
		ServiceTracker<Object, Object> tracker = new ServiceTracker<>(context,
				context.createFilter("(objectClass=" + type + ")"), null);
		tracker.open();
		return tracker.waitForService(60_000);
	}

	/**
	 * Returns the SWT display of this thread. Without a {@code DISPLAY} it first points this process at an Xvfb server,
	 * as {@code eclipse/run.py} runs the workbench under {@code xvfb-run}; the server ends when this process does.
	 */
	Object display() throws Exception {
		if (System.getenv("DISPLAY") == null && xvfb == null) {
			xvfb = new ProcessBuilder("sh", "-c",
					"Xvfb -displayfd 3 -nolisten tcp 3>&1 >/dev/null 2>&1 & read _; kill $!").start();
			String number = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
			NativeLibrary.getInstance("c").getFunction("setenv").invokeInt(new Object[] { "DISPLAY", ":" + number, 1 });
		}
		return callStatic("org.eclipse.swt.widgets.Display", "getDefault");
	}

	/** Loads a class through the plug-in's class space. */
	Class<?> type(String name) throws ClassNotFoundException {
		return plugin.loadClass(name);
	}

	/** Creates an instance of a class of the plug-in's class space. */
	Object create(String type, Object... args) throws Exception {
		return run(find(type(type).getConstructors(), args), null, args);
	}

	/** Calls a static method of a class of the plug-in's class space. */
	Object callStatic(String type, String method, Object... args) throws Exception {
		return run(find(named(type(type).getMethods(), method), args), null, args);
	}

	/** Calls a public method of an object. */
	static Object call(Object target, String method, Object... args) throws Exception {
		return run(find(named(target.getClass().getMethods(), method), args), target, args);
	}

	/** Stops the framework. */
	@Override
	public void close() throws Exception {
		EclipseStarter.shutdown();
	}

	/** The methods of the name. */
	private static Method[] named(Method[] methods, String name) {
		return Arrays.stream(methods).filter(method -> method.getName().equals(name)).toArray(Method[]::new);
	}

	/** The first of the methods or constructors whose parameters take the arguments. */
	private static <T extends Executable> T find(T[] candidates, Object[] args) {
		return Arrays.stream(candidates).filter(candidate -> candidate.getParameterCount() == args.length)
				.filter(candidate -> {
					Class<?>[] types = candidate.getParameterTypes();
					for (int i = 0; i < args.length; i++) {
						Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
						if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
							return false;
						}
					}
					return true;
				}).findFirst().orElseThrow(() -> new NoSuchMethodError(Arrays.toString(candidates)));
	}

	/** Runs a method or constructor and rethrows what it throws. */
	private static Object run(Executable executable, Object target, Object[] args) throws Exception {
		try {
			if (executable instanceof Constructor<?> constructor) {
				return constructor.newInstance(args);
			}
			return ((Method) executable).invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception cause) {
				throw cause;
			}
			throw e;
		}
	}
}
