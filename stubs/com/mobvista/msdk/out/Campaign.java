// Stand-in for Mobvista's Campaign (one native ad); this stand-in serves none, so no instance is
// made.
package com.mobvista.msdk.out;

public class Campaign {

    private Campaign() {
    }

    public String getAdCall() {
        return null;
    }

    public String getAppName() {
        return null;
    }

    public String getAppDesc() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }
}
