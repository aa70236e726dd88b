// Stand-in for the Xamarin.Android runtime (a host program that can't be had here): the interface
// that every Java callable wrapper implements so the managed side can keep references alive.
package mono.android;

public interface IGCUserPeer {

	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
