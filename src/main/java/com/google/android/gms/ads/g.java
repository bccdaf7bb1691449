package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;
import com.google.android.gms.common.internal.aa;
import com.google.android.gms.internal.abw;
import com.google.android.gms.internal.aeo;

/**
 * Thin public wrapper that forwards every call to an internal aeo delegate.
 */
public final class g {
	
	private final aeo a;
	
	/**
	 * @param context the Context used to build the delegate; must not be null.
	 */
	public g(Context context) {
		this.a = new aeo(context);
		// This check runs only after the delegate has been constructed with the same context.
		aa.a(context, "Context cannot be null");
	}
	
	public final void a() {
		this.a.a();
	}

	/**
	 * Registers the listener; if it also implements abw it is registered as such too,
	 * and a null listener clears the abw registration.
	 */
	public final void a(AdListener adListener)
	{
		this.a.a(adListener);
		// A listener that is not an abw leaves any earlier abw registration in place; only null
		// clears it.
		if ((adListener != null) && ((adListener instanceof abw))) {
			this.a.a((abw)adListener);
		}else if (adListener == null) {
			this.a.a((abw)null);
		}
	}	 

	public final void a(AdRequest adRequest) {
		// A null request throws NullPointerException here, before the delegate is reached.
		this.a.a(adRequest.a());
	}
	
	public final void a(b rewardedVideoAdListener) {
		this.a.a(rewardedVideoAdListener);
	}
	
	public final void a(String adUnitId) {
		this.a.a(adUnitId);
	}
	
	/**
	 * Passes the argument on to the delegate.
	 */
	public final void a(boolean immersive)
	{
		this.a.a(immersive);
	}
	
	public final void b(boolean enabled)
	{
		this.a.b(enabled);
	}

}
