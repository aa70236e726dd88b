/*
 * Passes the BLE scan-finished result map from the scan listener into managed code. Static
 * registration and constructor activation first link this object to its managed peer.
 */
package mono.com.talvelio.api.lling.bluetooth.BLE;

public class OnScanListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.talvelio.api.lling.bluetooth.BLE.OnScanListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScanFinished:(Ljava/util/HashMap;)V:GetOnScanFinished_Ljava_util_HashMap_Handler:Com.Talvelio.Api.Lling.Bluetooth.BLE.IOnScanListenerInvoker, LinglingAPI.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Talvelio.Api.Lling.Bluetooth.BLE.IOnScanListenerImplementor, LinglingAPI.Droid", OnScanListenerImplementor.class, __md_methods);
	}


	public OnScanListenerImplementor ()
	{
		super ();
		// The empty signature string and empty argument array select the managed peer's
		// parameterless constructor.
		if (getClass () == OnScanListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Talvelio.Api.Lling.Bluetooth.BLE.IOnScanListenerImplementor, LinglingAPI.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onScanFinished (java.util.HashMap p0)
	{
		// The HashMap is forwarded as it is, with no copy or null check here.
		n_onScanFinished (p0);
	}

	private native void n_onScanFinished (java.util.HashMap p0);

	/**
	 * Stays null until the first reference is added.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
