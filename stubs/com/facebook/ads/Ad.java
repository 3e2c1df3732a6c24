// Stand-in for Facebook Audience Network's Ad type: a marker for anything that can be loaded.
package com.facebook.ads;

public interface Ad {
}
