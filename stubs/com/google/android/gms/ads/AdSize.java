// Stand-in for the banner sizes of Google's ads library: ads are not rebuilt.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
