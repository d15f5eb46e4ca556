/* Stand-in for the platform's open API call context: the response the host set for the current call. */
package kd.bos.openapi.service.context;

import kd.bos.openapi.api.model.OpenApiResponse;

public class ServiceApiContext {

    private static final ThreadLocal<OpenApiResponse<Object>> RESPONSE = new ThreadLocal<>();

    public static OpenApiResponse<Object> getResponse() {
        return RESPONSE.get();
    }

    public static void setResponse(OpenApiResponse<Object> response) {
        RESPONSE.set(response);
    }
}
