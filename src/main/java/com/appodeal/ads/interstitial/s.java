/*
 * Singleton interstitial adapter, named "openx", that loads an ad from a URL read from the JSON of
 * the ad entry at adCounter and shows it as an MRAIDInterstitial. An inner listener keeps three
 * response strings in b, c and d, and builds the interstitial only when markup arrives. A failed
 * request, missing markup or an exception each call com.appodeal.ads.m.b instead. f() copies b, c
 * and d into e, f and g, which a(Activity,int) and b(Activity,int) send to networks.d.
 */
package com.appodeal.ads.interstitial;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialActivity;
import com.appodeal.ads.v;

import org.json.JSONException;
import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class s extends com.appodeal.ads.k
{
	/**
	 * Created on the first h() call and reused afterwards.
	 */
	private static s instance;
	
	public static s h()
	{
		if (instance==null)
		{
			instance = new s();
		}
		return instance;
	}

	@Override
	public String a() 
	{
		return "openx";
	}

	@Override
	public void a(Activity activity,int adCounter) 
	{
		new com.appodeal.ads.networks.d(activity, null, adCounter, 0, f, e, false);
	}

	@Override
	public void b(Activity activity,int adCounter) 
	{
		new com.appodeal.ads.networks.d(activity, null, adCounter, 0, g, e, false);
	}

	@Override
	public void a(final Activity activity,final int adCounter,int timeout) throws JSONException 
	{
		// Clears the previous ad first, so a load without markup leaves no old interstitial
		// behind.
		markup = null;
		interstitial = null;
		
		// Throws JSONException when the entry's JSON has no "url"; the cast requires the entry at
		// adCounter to be a com.appodeal.ads.n.
		String url = ((com.appodeal.ads.n)com.appodeal.ads.j.h.get(adCounter)).l.getString("url");
		
		// Unlike the two calls above, this one passes a listener, the timeout and true.
		new com.appodeal.ads.networks.d(activity, new LoadListener(), adCounter, timeout, url, null, true);
	}

	@Override
	public void a(InterstitialActivity activity,int adCounter) 
	{
		showingActivity = activity;
		
		v.a( activity );
		
		// Assumes a load succeeded first; when the response had no markup, interstitial stays null
		// after the load above.
		interstitial.show(activity);
		
		com.appodeal.ads.m.a(adCounter, this);
	}

	@Override
	public int g() 
	{
		return 240000;
	}

	@Override
	public String[] b() 
	{
		return new String[]{};
	}

	@Override
	public String[] c() 
	{
		return new String[]{"org.nexage.sourcekit.mraid.MRAIDInterstitial"};
	}

	@Override
	public void c(Activity activity,int adCounter) 
	{
		com.appodeal.ads.p.a(activity, this, adCounter);
	}

	@Override
	public InterstitialActivity e() 
	{
		return showingActivity;
	}

	// Moves the URLs from the last response into the ones in use
	@Override
	public void f() 
	{
		e = b;
		f = c;
		g = d;
	}
	
	private class LoadListener implements com.appodeal.ads.networks.d.a
    {
		@Override
		public void a( com.appodeal.ads.networks.c response, int adCounter, int timeout ) 
		{
			try
			{
				b = response.a;
				c = response.b;
				d = response.c;
				
				if (response.d!=null)
				{
					markup = response.d;
					
					// One object serves as both listener arguments of the MRAIDInterstitial.
					m callback = new m(s.this, adCounter, timeout);
					
					interstitial = new MRAIDInterstitial(Appodeal.g, null, markup, null, response.e, response.f, callback, callback);
				}
				else
				{
					com.appodeal.ads.m.b(adCounter, timeout, s.this);
				}
			}
			catch (Exception e) 
			{
				Appodeal.a(e);
				com.appodeal.ads.m.b(adCounter, timeout, s.this);
			}
		}

		@Override
		public void a( int adCounter, int timeout ) 
		{
			com.appodeal.ads.m.b(adCounter, timeout, s.this);
			
		}
    }
	
	// MRAID markup of the loaded ad
	private String markup;
	private MRAIDInterstitial interstitial;
	// URLs in use
	private String e;
	private String f;
	private String g;
	private InterstitialActivity showingActivity;
	// URLs from the last response
	private String b;
	private String c;
	private String d;

}
