package app.bootstrap.parser;

import com.brasaNex.platform.tools.AppLogs;

import app.api.ApiResult;

/**
 * Records a request that the server turned down.
 */
public class ErrorHandler {

    public static void handleError(ApiResult result) {
        // The refusal is only logged; nothing is shown to the user or retried here.
        AppLogs.logWarn("api", "refused " + result.getCode() + ": " + result.getMessage());
    }
}
