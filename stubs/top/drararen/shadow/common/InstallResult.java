package top.drararen.shadow.common;

/** Stand-in for the plugin framework's answer to an install. */
public class InstallResult {
    private final boolean success;
    private final String message;

    public InstallResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "InstallResult{success=" + success + ", " + message + "}";
    }
}
