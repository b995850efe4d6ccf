// Stand-in for MobSDK: there is no Mob server to report the privacy consent to, so it does nothing.
package com.mob;

public final class MobSDK {

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
