package ixmetec.chronicbrowser.update;

import java.util.List;

/**
 * Carries the operation lines chosen by the update check and the minimum app version read from the
 * remote list; any non-empty operation list means content should be updated.
 */
public class UpdateResult {

    private List<String> operations;
    private int minimalAppVersion;

    public UpdateResult(List<String> operations, int minimalAppVersion) {
        this.operations = operations;
        this.minimalAppVersion = minimalAppVersion;
    }

    public int getMinimalAppVersion() {
        return minimalAppVersion;
    }

    public List<String> getOperations() {
        return operations;
    }

    public boolean shouldUpdateContent() {
        return !operations.isEmpty();
    }
}
