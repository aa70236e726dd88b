/*
 * Java peer that lets managed Mono code receive AMap location updates. The static block registers
 * the native method table with the Mono runtime, and the constructor activates the matching
 * managed object. onLocationChanged then hands each AMapLocation to the native
 * n_onLocationChanged.
 */
package selletix;

public class ILocationListener
	implements
		mono.android.IGCUserPeer,
		com.amap.api.location.AMapLocationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLocationChanged:(Lcom/amap/api/location/AMapLocation;)V:GetOnLocationChanged_Lcom_amap_api_location_AMapLocation_Handler:Com.Amap.Api.Location.IAMapLocationListenerInvoker, AMapLocation.Droid\n" +
			"";
		mono.android.Runtime.register ("Doorling.Droid.ILocationListener, Doorling.Droid", ILocationListener.class, __md_methods);
	}


	public ILocationListener ()
	{
		super ();
		// Activation runs only for this exact class, so a subclass instance skips it here.
		if (getClass () == ILocationListener.class)
			mono.android.TypeManager.Activate ("Doorling.Droid.ILocationListener, Doorling.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onLocationChanged (com.amap.api.location.AMapLocation p0)
	{
		n_onLocationChanged (p0);
	}

	private native void n_onLocationChanged (com.amap.api.location.AMapLocation p0);

	/**
	 * Holds objects passed to monodroidAddReference so they stay reachable from this peer until
	 * monodroidClearReferences empties the list.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
