/*
 * Relays three scan callbacks from the scan-state listener into managed code: a found device, scan
 * completion and scan failure. Registration happens once when the class loads, and the constructor
 * then activates the matching managed peer. Each public callback passes its arguments unchanged to
 * a private native method. Objects given to monodroidAddReference stay reachable until
 * monodroidClearReferences runs.
 */
package mono.com.talvelio.api.lling;

public class ScanDeviceStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.talvelio.api.lling.ScanDeviceStateListener
{
	public static final String __md_methods;
	static {
		// There is one entry per callback, each ending in a newline; the final empty string adds
		// nothing.
		__md_methods = 
			"n_onFoundDevice:(Ljava/lang/String;Ljava/lang/String;II)V:GetOnFoundDevice_Ljava_lang_String_Ljava_lang_String_IIHandler:Com.Talvelio.Api.Lling.IScanDeviceStateListenerInvoker, LinglingAPI.Droid\n" +
			"n_onScanComplete:(I)V:GetOnScanComplete_IHandler:Com.Talvelio.Api.Lling.IScanDeviceStateListenerInvoker, LinglingAPI.Droid\n" +
			"n_onScanFaild:(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnScanFaild_IILjava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.Talvelio.Api.Lling.IScanDeviceStateListenerInvoker, LinglingAPI.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Talvelio.Api.Lling.IScanDeviceStateListenerImplementor, LinglingAPI.Droid", ScanDeviceStateListenerImplementor.class, __md_methods);
	}


	public ScanDeviceStateListenerImplementor ()
	{
		super ();
		if (getClass () == ScanDeviceStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Talvelio.Api.Lling.IScanDeviceStateListenerImplementor, LinglingAPI.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onFoundDevice (java.lang.String p0, java.lang.String p1, int p2, int p3)
	{
		n_onFoundDevice (p0, p1, p2, p3);
	}

	private native void n_onFoundDevice (java.lang.String p0, java.lang.String p1, int p2, int p3);


	public void onScanComplete (int p0)
	{
		n_onScanComplete (p0);
	}

	private native void n_onScanComplete (int p0);


	/**
	 * Arguments keep the order they arrive in, which matches the JNI signature in the method
	 * table.
	 */
	public void onScanFaild (int p0, int p1, java.lang.String p2, java.lang.String p3, java.lang.String p4)
	{
		n_onScanFaild (p0, p1, p2, p3, p4);
	}

	private native void n_onScanFaild (int p0, int p1, java.lang.String p2, java.lang.String p3, java.lang.String p4);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated for later references.
		if (refList != null)
			refList.clear ();
	}
}
