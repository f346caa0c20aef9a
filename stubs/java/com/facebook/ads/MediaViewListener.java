// Stand-in for the Facebook Audience Network ad service, which serves no ad here: media events.
package com.facebook.ads;

public interface MediaViewListener {
}
