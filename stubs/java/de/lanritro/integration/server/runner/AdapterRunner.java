/*
 * Stand-in for the integration server: the part of it that loads one adapter and calls one of its
 * operations, run from the command line. Not the server's code.
 */
package de.lanritro.integration.server.runner;

import de.lanritro.integration.adapter.XadManInterface;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.server.license.LicenseServer;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import jakarta.xml.bind.JAXBContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does the server's part for one adapter call:
 * {@code ADAPTER_CLASS OPERATION [name=value ...] [--in FILE] [--mime TYPE] [--encoding NAME] [--times N]}.
 * Each call's result document goes to the output stream, its status to the error stream as
 * "status: N".
 */
public final class AdapterRunner {
	private static final Logger LOGGER = LoggerFactory.getLogger(AdapterRunner.class);
	private static final long ACTION_ID = 1L;
	private static final Class<?>[] SETTER_TYPES = {String.class, int.class, long.class, boolean.class, char.class};

	private AdapterRunner() {
	}

	public static void main(String[] args) {
		System.exit(run(args, System.out, System.err));
	}

	/** Runs the call the arguments describe; 0 when every call returned, 1 when one threw, 2 on bad arguments. */
	public static int run(String[] args, OutputStream out, PrintStream err) {
		if (args.length < 2) {
			err.println("usage: ADAPTER_CLASS OPERATION [name=value ...] [--in FILE] [--mime TYPE] [--encoding NAME] [--times N]");
			return 2;
		}
		Map<String, String> params = new LinkedHashMap<>();
		Path in = null;
		String mime = null;
		String encoding = null;
		int times = 1;
		for (int i = 2; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("--") && i + 1 < args.length) {
				String value = args[++i];
				switch (arg) {
					case "--in" -> in = Paths.get(value);
					case "--mime" -> mime = value;
					case "--encoding" -> encoding = value;
					case "--times" -> times = Integer.parseInt(value);
					default -> {
						err.println("unknown option " + arg);
						return 2;
					}
				}
			} else if (arg.indexOf('=') > 0) {
				params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else {
				err.println("not a name=value pair or option: " + arg);
				return 2;
			}
		}
		try {
			X4Document input = null;
			if (in != null) {
				if (mime == null && in.toString().toLowerCase().endsWith(".xml")) {
					mime = "text/xml";
				}
				input = X4DocumentFactory.createX4Document(Files.readAllBytes(in), encoding, mime);
			}
			Class<?> adapterClass = Class.forName(args[0]);
			checkLicence(adapterClass);
			Object adapter = adapterClass.getDeclaredConstructor().newInstance();
			MDC.setActionLabel(adapterClass.getSimpleName() + "." + args[1]);
			ProcessContext.setEngineContext(new EngineContext.Default(System.getProperty("user.name")));
			if (adapter instanceof Adapter) {
				runAdapter((Adapter) adapter, args[1], params, input, times, out, err);
			} else if (adapter instanceof XadManInterface && "execute".equals(args[1])) {
				runXadMan((XadManInterface) adapter, params, input, times, out, err);
			} else {
				err.println(args[0] + " has no operation " + args[1]);
				return 2;
			}
			return 0;
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace(err);
			return 1;
		} catch (Exception e) {
			e.printStackTrace(err);
			return 1;
		}
	}

	/** Asks the licence server before a licensed adapter runs; with Reaction.Log a refusal is logged. */
	private static void checkLicence(Class<?> adapterClass) {
		RequiresLicense licence = adapterClass.getAnnotation(RequiresLicense.class);
		if (licence != null && !LicenseServer.isLicensed(adapterClass)
				&& licence.violationReaction() == Reaction.Log) {
			LOGGER.warn("No licence for {}: the violation is logged and the call goes on", adapterClass.getName());
		}
	}

	private static void runAdapter(Adapter adapter, String operation, Map<String, String> params, X4Document input,
			int times, OutputStream out, PrintStream err) throws Exception {
		Status status = new Status();
		adapter.init(status, ACTION_ID, ProjectExplorer.fromSetting());
		Object bean = adapter.getConfigurationBean();
		if (bean != null) {
			configure(bean, params);
		} else if (!params.isEmpty()) {
			throw new IllegalArgumentException(adapter.getClass().getName() + " takes no parameters");
		}
		Method method = findOperation(adapter.getClass(), operation);
		Object[] arguments = new Object[method.getParameterCount()];
		for (int i = 0; i < arguments.length; i++) {
			Class<?> type = method.getParameterTypes()[i];
			arguments[i] = type == X4Document.class || input == null ? input : bind(input, type);
		}
		for (int i = 0; i < times; i++) {
			status.setOk();
			print((X4Document) method.invoke(adapter, arguments), status.getStatus(), out, err);
		}
		adapter.cleanup();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void runXadMan(XadManInterface adapter, Map<String, String> params, X4Document input, int times,
			OutputStream out, PrintStream err) throws IOException {
		adapter.init(ProjectExplorer.fromSetting());
		if (adapter instanceof de.lanritro.integration.adapter.Adapter) {
			((de.lanritro.integration.adapter.Adapter) adapter).setProcessContext(ProcessContext.getEngineContext());
		}
		adapter.Activate();
		for (int i = 0; i < times; i++) {
			Hashtable table = new Hashtable(params);
			if (input != null) {
				table.put("input", input);
			}
			print(adapter.execute(table), adapter.getStatus(), out, err);
		}
		adapter.Passivate();
	}

	private static void print(X4Document result, int status, OutputStream out, PrintStream err) throws IOException {
		if (result != null) {
			out.write(result.getAsByteArray());
			out.flush();
		}
		err.println("status: " + status);
	}

	private static Method findOperation(Class<?> adapterClass, String operation) throws NoSuchMethodException {
		for (Method m : adapterClass.getMethods()) {
			AdapterOperation annotation = m.getAnnotation(AdapterOperation.class);
			if (annotation != null && annotation.name().equals(operation)) {
				return m;
			}
		}
		for (String name : new String[] {"do" + operation, operation}) {
			for (Method m : adapterClass.getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() <= 1) {
					return m;
				}
			}
		}
		throw new NoSuchMethodException(adapterClass.getName() + " has no operation " + operation);
	}

	/** Binds the input XML to the operation's parameter type with JAXB. */
	private static Object bind(X4Document input, Class<?> type) throws Exception {
		return JAXBContext.newInstance(type).createUnmarshaller()
				.unmarshal(new StreamSource(input.getAsInputStream()), type).getValue();
	}

	/**
	 * Sets the given parameters on the bean, then the declared default value of every parameter
	 * field not given; one that declares none keeps the bean's own value, and is left empty where
	 * the bean holds none. A name may be a property, a parameter's id override or its display
	 * name.
	 */
	private static void configure(Object bean, Map<String, String> params) throws Exception {
		Map<String, Field> parameterFields = new LinkedHashMap<>();
		Map<String, String> aliases = new LinkedHashMap<>();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				AdapterParameter parameter = f.getAnnotation(AdapterParameter.class);
				AdapterParameterIdOverride override = f.getAnnotation(AdapterParameterIdOverride.class);
				if (parameter != null) {
					parameterFields.putIfAbsent(f.getName(), f);
					if (!parameter.displayName().isEmpty()) {
						aliases.putIfAbsent(parameter.displayName(), f.getName());
					}
				}
				if (override != null) {
					aliases.put(override.value(), f.getName());
				}
			}
		}
		for (Map.Entry<String, String> param : params.entrySet()) {
			String property = aliases.getOrDefault(param.getKey(), param.getKey());
			if (!property(bean, property)) {
				throw new IllegalArgumentException(bean.getClass().getName() + " has no parameter " + param.getKey());
			}
			set(bean, property, param.getValue());
			parameterFields.remove(property);
		}
		for (Field f : parameterFields.values()) {
			String defaultValue = f.getAnnotation(AdapterParameter.class).defaultValue();
			f.setAccessible(true);
			if (!defaultValue.isEmpty() || f.get(bean) == null) {
				set(bean, f.getName(), defaultValue);
			}
		}
	}

	private static boolean property(Object bean, String name) {
		return setter(bean.getClass(), name) != null || field(bean.getClass(), name) != null;
	}

	private static Method setter(Class<?> beanClass, String name) {
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Class<?> type : SETTER_TYPES) {
			try {
				return beanClass.getMethod(setterName, type);
			} catch (NoSuchMethodException e) {
				// try the next type
			}
		}
		return null;
	}

	private static Field field(Class<?> beanClass, String name) {
		for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/**
	 * Sets one property through its setter, else its field. An empty value is set only on a String
	 * property (by the field's type where there is a field).
	 */
	private static void set(Object bean, String name, String value) throws Exception {
		Method setter = setter(bean.getClass(), name);
		Field f = field(bean.getClass(), name);
		Class<?> type = f != null ? f.getType() : setter.getParameterTypes()[0];
		if (value.isEmpty() && type != String.class) {
			return;
		}
		if (setter != null) {
			setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
		} else {
			f.setAccessible(true);
			f.set(bean, convert(value, type));
		}
	}

	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value.trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value.trim());
		}
		if (type == char.class || type == Character.class) {
			return value.charAt(0);
		}
		return value;
	}
}
