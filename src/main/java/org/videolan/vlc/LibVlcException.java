/*
 * Checked exception whose four constructors pass a message, a cause, both or neither straight to
 * Exception.
 */
package org.videolan.vlc;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = -1909522348226924189L;

	public LibVlcException() {
        super();
    }

    public LibVlcException(String detailMessage) {
        super(detailMessage);
    }

    public LibVlcException(Throwable throwable) {
        super(throwable);
    }

    public LibVlcException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
