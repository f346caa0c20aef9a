// Stand-in for the Facebook Audience Network ad service, which serves no ad here: an ad.
package com.facebook.ads;

public interface Ad {
}
