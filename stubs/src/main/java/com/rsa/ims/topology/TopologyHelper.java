// Stand-in for the host's com.rsa.ims.topology.TopologyHelper: the deployment's shape (one primary instance by default).
package com.rsa.ims.topology;

public class TopologyHelper {
    private boolean replicationSystem;
    private boolean primaryInstance = true;

    public void setReplicationSystem(boolean replicationSystem) {
        this.replicationSystem = replicationSystem;
    }

    public void setPrimaryInstance(boolean primaryInstance) {
        this.primaryInstance = primaryInstance;
    }

    public boolean isReplicationSystem() {
        return replicationSystem;
    }

    public boolean isPrimaryInstance() {
        return primaryInstance;
    }
}
