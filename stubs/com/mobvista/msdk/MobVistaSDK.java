// Stand-in for the Mobvista SDK object: there is no ad network, so nothing is preloaded.
package com.mobvista.msdk;

import java.util.Map;

public class MobVistaSDK {

    public void preload(Map<String, Object> properties) {
    }
}
