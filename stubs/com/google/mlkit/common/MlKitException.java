// Stand-in for ML Kit's MlKitException (not served here).
package com.google.mlkit.common;

public class MlKitException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public MlKitException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
