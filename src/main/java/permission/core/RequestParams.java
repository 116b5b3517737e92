package permission.core;

/**
 * A request that waits on the app: execute asks the system for the denied permissions again,
 * cancel reports them as denied.
 */
public class RequestParams {
    public RequestPart request;

    public RequestParams(RequestPart request) {
        this.request = request;
    }

    /**
     * Both methods check the permissions again when called, so a grant made in the meantime
     * counts.
     */
    public void execute() {
        request.requestDenied();
    }

    public void cancel() {
        request.report();
    }
}
