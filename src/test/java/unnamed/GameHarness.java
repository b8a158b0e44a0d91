package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;

/**
 * Starts the game as the README does, in MicroEmulator's headless phone (memory RMS, the build's
 * classes on the MIDlet class path), and reaches its classes through the MIDlet's class loader.
 * Each test class runs in a JVM of its own (see the pom), so each starts a fresh game.
 */
public abstract class GameHarness {
	public static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	protected static ClassLoader loader;
	protected static Object canvas;

	@BeforeClass
	public static void startGame() throws Exception {
		if (canvas != null) {
			return;
		}
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "act_02.Twin"});
		long end = System.currentTimeMillis() + 20000;
		while (canvas == null && System.currentTimeMillis() < end) {
			Object midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
			if (midlet != null) {
				loader = midlet.getClass().getClassLoader();
				canvas = get(cls("GameCanvas"), "instance");
			}
			Thread.sleep(50);
		}
		if (canvas == null) {
			throw new AssertionError("the MIDlet did not show its canvas");
		}
	}

	/** A class of the game, as its own class loader has it. */
	protected static Class<?> cls(String name) throws ClassNotFoundException {
		return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field's value; target is an object, or a Class for a static field. */
	protected static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	protected static int num(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	protected static void set(Object target, String name, Object value) throws Exception {
		Field f = field(target, name);
		Class<?> t = f.getType();
		if (value instanceof Number && t.isPrimitive()) {
			Number n = (Number) value;
			value = t == byte.class ? (Object) n.byteValue() : t == short.class ? (Object) n.shortValue()
					: t == long.class ? (Object) n.longValue() : (Object) n.intValue();
		}
		f.set(target instanceof Class ? null : target, value);
	}

	/** Calls the method of that name and argument count; int arguments are narrowed to the parameter types. */
	protected static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					Class<?>[] p = m.getParameterTypes();
					Object[] a = args.clone();
					for (int i = 0; i < a.length; i++) {
						if (a[i] instanceof Integer && p[i] == byte.class) {
							a[i] = ((Integer) a[i]).byteValue();
						} else if (a[i] instanceof Integer && p[i] == short.class) {
							a[i] = ((Integer) a[i]).shortValue();
						}
					}
					m.setAccessible(true);
					// A method handle, not m.invoke: after 15 calls Java 17 spins an accessor class that the
					// MIDlet class loader cannot define (IllegalAccessError on MagicAccessorImpl).
					java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(m);
					try {
						return (target instanceof Class ? h : h.bindTo(target)).invokeWithArguments(a);
					} catch (Exception | Error e) {
						throw e;
					} catch (Throwable t) {
						throw new RuntimeException(t);
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Presses and releases a key as the phone does, holding it for a few frames. */
	protected static void press(int keyCode) throws Exception {
		hold(keyCode, 150);
	}

	protected static void hold(int keyCode, long ms) throws Exception {
		call(canvas, "keyPressed", keyCode);
		Thread.sleep(ms);
		call(canvas, "keyReleased", keyCode);
		Thread.sleep(100);
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	/** Waits until the check holds, failing with the message after the time-out. */
	protected static void waitFor(String what, long ms, Check check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected static int appState() throws Exception {
		return num(canvas, "appState");
	}

	/**
	 * In play with no map load pending (an exit sets lastAction) or running: the loader sets app state 9
	 * before it builds the map, and frees its own screen's pictures last.
	 */
	protected static boolean loaded() throws Exception {
		return appState() == 9 && num(canvas, "pendingMap") == -1 && ((Object[]) get(canvas, "bgImages"))[0] == null;
	}

	/**
	 * In play (mode 0) on a loaded map, and the scene the map starts on arrival (job 36) over: meanwhile 5
	 * pages its dialog (mode 5), as a player does.
	 */
	protected static boolean inPlay() throws Exception {
		if (appState() == 9 && mode() == 5) {
			press(FIRE);
		}
		return loaded() && mode() == 0 && num(canvas, "currentAnim") == -1;
	}

	protected static int mode() throws Exception {
		return num(canvas, "screenMode");
	}

	protected static int map() throws Exception {
		return num(cls("GameCanvas"), "gameState");
	}

	/** From the start to the main menu (app state 3), answering "no" to the sound prompt. */
	protected static void toMainMenu() throws Exception {
		waitFor("the sound prompt", 15000, () -> appState() == 2);
		press(RSK);
		waitFor("the main menu", 15000, () -> appState() == 3);
	}

	/**
	 * Presses the key until the check holds (at most 3 presses, 2 s each): the game drops a key that
	 * is released before its next frame reads it, or that arrives while a frame is ending.
	 */
	protected static void pressUntil(String what, int keyCode, Check check) throws Exception {
		for (int i = 0; i < 3 && !check.ok(); i++) {
			press(keyCode);
			long end = System.currentTimeMillis() + 2000;
			while (!check.ok() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		}
		waitFor(what, 1, check);
	}
}
