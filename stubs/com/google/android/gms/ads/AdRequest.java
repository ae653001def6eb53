// Stand-in for the ad service's request: it carries nothing, so that the app's code runs without
// the ad service.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
