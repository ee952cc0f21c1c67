// Stand-in for the old AdMob SDK, which no registry serves: the ad that a listener hears of.
package com.google.ads;

public interface Ad {
}
