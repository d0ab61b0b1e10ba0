/*
 * Checked JSON error, an IOException, built from a message, a cause, or both; the cause is
 * attached through initCause.
 */
package beltero.json;

import java.io.IOException;

public final class JsonException extends IOException {

	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	public JsonException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}

	public JsonException(Throwable cause) {
		initCause(cause);
	}
}
