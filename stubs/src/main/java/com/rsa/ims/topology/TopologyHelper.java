// Stand-in for the host's com.rsa.ims.topology.TopologyHelper: the deployment's shape, here one primary instance.
package com.rsa.ims.topology;

public class TopologyHelper {
    public boolean isReplicationSystem() {
        return false;
    }

    public boolean isPrimaryInstance() {
        return true;
    }
}
