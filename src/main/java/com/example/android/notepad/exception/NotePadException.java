package com.example.android.notepad.exception;

/**
 * Unchecked error of the notepad's own code: a missing argument or a missing default record.
 */
public class NotePadException extends RuntimeException {
    /**
     * A fixed value keeps serialized instances compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public NotePadException(String message) {
        super(message);
    }
}
