/* Stand-in for the platform's business exception. */
package kd.bos.exception;

public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(ErrorCode errorCode) {
        super(errorCode);
    }
}
