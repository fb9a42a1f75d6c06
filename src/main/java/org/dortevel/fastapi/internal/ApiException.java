package org.dortevel.fastapi.internal;

import org.dortevel.fastapi.model.Error;

/**
 * Carries an {@link Error} through RxJava's onError and out of synchronous calls.
 */
public class ApiException extends RuntimeException {

    private final Error error;

    public ApiException(Error error) {
        super(error.getMsg());
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    /** The Error of a throwable: its own when it is an ApiException, else NO_NET for I/O, else UNKNOWN. */
    public static Error toError(Throwable t) {
        if (t instanceof ApiException) {
            return ((ApiException) t).getError();
        }
        Error error = (t instanceof java.io.IOException ? Error.Code.NO_NET : Error.Code.UNKNOWN).toError();
        if (t != null && t.getMessage() != null) {
            error.setMsg(t.getMessage());
        }
        return error;
    }
}
