// Stand-in for the Xamarin.Android runtime (a host program that can't be had here). Activate would
// create the managed peer of a Java callable wrapper; the managed side is not part of this project,
// so there is nothing to create.
package mono.android;

public class TypeManager {

	public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
	}
}
