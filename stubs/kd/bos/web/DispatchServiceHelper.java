/* Stand-in for the platform's service dispatch: the system parameter service reads Java system properties. */
package kd.bos.web;

public class DispatchServiceHelper {

    public static Object invokeBOSService(String serviceName, String methodName, Object[] args) {
        if ("SystemParamService".equals(serviceName) && "loadPublicParameterFromCache".equals(methodName)) {
            return System.getProperty(String.valueOf(args[0]));
        }
        throw new UnsupportedOperationException(serviceName + "." + methodName);
    }
}
