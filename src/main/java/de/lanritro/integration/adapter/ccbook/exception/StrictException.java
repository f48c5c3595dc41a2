package de.lanritro.integration.adapter.ccbook.exception;

/**
 * Exception thrown in strict mode if data do not match with copybook (fe: substring of record is shorter than the length of the descriptor).
 * 
 */
public class StrictException extends Exception {
    private static final long serialVersionUID = 1707237791532429557L;

    /**
     * Checked; in non-strict mode the reader catches it and emits an empty element.
     */
    public StrictException(String message) {
        super(message);
    }
}
