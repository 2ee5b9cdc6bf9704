/** Stand-in for Facebook Audience Network (com.facebook.ads): any ad, as passed to listeners. */
package com.facebook.ads;

public interface Ad {
}
