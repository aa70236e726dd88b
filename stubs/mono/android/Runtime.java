// Stand-in for the Xamarin.Android runtime (a host program that can't be had here). register binds
// a wrapper's __md_methods as the real runtime does: each line "n_name:(JNI signature)R:handler..."
// must name a native method that the class declares with exactly that signature, or it fails. The
// managed side behind the native methods is not part of this project.
package mono.android;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class Runtime {

	public static void register(String managedType, Class<?> type, String methods) {
		for (String line : methods.split("\n")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] parts = line.split(":");
			if (parts.length < 3 || !hasNative(type, parts[0], parts[1])) {
				throw new LinkageError("Cannot bind " + managedType + ": no native " + parts[0] + " with signature "
						+ (parts.length > 1 ? parts[1] : "?") + " in " + type.getName());
			}
		}
	}

	private static boolean hasNative(Class<?> type, String name, String signature) {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && Modifier.isNative(m.getModifiers())) {
				StringBuilder sb = new StringBuilder("(");
				for (Class<?> p : m.getParameterTypes()) {
					sb.append(descriptor(p));
				}
				if (sb.append(')').append(descriptor(m.getReturnType())).toString().equals(signature)) {
					return true;
				}
			}
		}
		return false;
	}

	private static final List<Class<?>> PRIMITIVES = Arrays.asList(boolean.class, byte.class, char.class,
			short.class, int.class, long.class, float.class, double.class, void.class);

	// The JNI descriptor of a type: Z B C S I J F D V, [..., or Lpkg/Name;
	private static String descriptor(Class<?> c) {
		if (c.isArray()) {
			return c.getName().replace('.', '/');
		}
		if (c.isPrimitive()) {
			return String.valueOf("ZBCSIJFDV".charAt(PRIMITIVES.indexOf(c)));
		}
		return "L" + c.getName().replace('.', '/') + ";";
	}
}
