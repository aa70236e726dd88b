/*
 * Java peer of LLingOpenDoorStateListener. Each of its five door-opening callbacks (connecting,
 * running, device found, open failed, open succeeded) forwards its arguments unchanged to a native
 * method bound to managed Mono code. The static block registers __md_methods, the table pairing
 * each native method with its signature and handler, with the Mono runtime. The constructor
 * activates the managed object, and refList keeps objects passed to monodroidAddReference
 * reachable.
 */
package selletix;

public class MyLLingOpenDoorStateListener
	extends com.talvelio.api.lling.LLingOpenDoorStateListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line names a native method, its JVM signature and the handler it maps to, and the
		// list ends with an empty string.
		__md_methods = 
			"n_onConnectting:(Ljava/lang/String;Ljava/lang/String;I)V:GetOnConnectting_Ljava_lang_String_Ljava_lang_String_IHandler\n" +
			"n_onRunning:()V:GetOnRunningHandler\n" +
			"n_onFoundDevice:(Ljava/lang/String;Ljava/lang/String;I)V:GetOnFoundDevice_Ljava_lang_String_Ljava_lang_String_IHandler\n" +
			"n_onOpenFaild:(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnOpenFaild_IILjava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_onOpenSuccess:(Ljava/lang/String;Ljava/lang/String;I)V:GetOnOpenSuccess_Ljava_lang_String_Ljava_lang_String_IHandler\n" +
			"";
		mono.android.Runtime.register ("Doorling.Droid.MyLLingOpenDoorStateListener, Doorling.Droid", MyLLingOpenDoorStateListener.class, __md_methods);
	}


	public MyLLingOpenDoorStateListener ()
	{
		super ();
		// Only an instance of exactly this class activates the managed type here.
		if (getClass () == MyLLingOpenDoorStateListener.class)
			mono.android.TypeManager.Activate ("Doorling.Droid.MyLLingOpenDoorStateListener, Doorling.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onConnectting (java.lang.String p0, java.lang.String p1, int p2)
	{
		n_onConnectting (p0, p1, p2);
	}

	private native void n_onConnectting (java.lang.String p0, java.lang.String p1, int p2);


	@Override
	public void onRunning ()
	{
		n_onRunning ();
	}

	private native void n_onRunning ();


	@Override
	public void onFoundDevice (java.lang.String p0, java.lang.String p1, int p2)
	{
		n_onFoundDevice (p0, p1, p2);
	}

	private native void n_onFoundDevice (java.lang.String p0, java.lang.String p1, int p2);


	/**
	 * A failure report carries two ints and three strings, passed through in the same order.
	 */
	@Override
	public void onOpenFaild (int p0, int p1, java.lang.String p2, java.lang.String p3, java.lang.String p4)
	{
		n_onOpenFaild (p0, p1, p2, p3, p4);
	}

	private native void n_onOpenFaild (int p0, int p1, java.lang.String p2, java.lang.String p3, java.lang.String p4);


	@Override
	public void onOpenSuccess (java.lang.String p0, java.lang.String p1, int p2)
	{
		n_onOpenSuccess (p0, p1, p2);
	}

	private native void n_onOpenSuccess (java.lang.String p0, java.lang.String p1, int p2);

	/**
	 * Strong references for monodroidAddReference, created lazily and emptied, not released, by
	 * monodroidClearReferences.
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
