/* Stand-in for the platform's request context: the user, tenant and account the host set. */
package kd.bos.context;

public class RequestContext {

    private static volatile RequestContext current;

    private final long currUserId;
    private final String tenantId;
    private final String accountId;

    public RequestContext(long currUserId, String tenantId, String accountId) {
        this.currUserId = currUserId;
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
