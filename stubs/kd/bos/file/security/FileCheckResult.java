/* Stand-in for the platform's file check result. */
package kd.bos.file.security;

public class FileCheckResult {

    private final boolean checkResult;

    public FileCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public boolean isCheckReuslt() {
        return checkResult;
    }
}
