// Stand-in for the old AdMob SDK: the size of the banner asked for.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
