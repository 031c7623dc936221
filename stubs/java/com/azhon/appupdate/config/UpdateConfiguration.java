// Stand-in for AppUpdate's configuration (com.azhon.appupdate, not served here): only the members this app calls.
package com.azhon.appupdate.config;

public class UpdateConfiguration {

    private boolean forcedUpgrade;

    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }
}
