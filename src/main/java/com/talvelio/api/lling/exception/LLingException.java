/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.talvelio.api.lling.exception;

public class LLingException extends RuntimeException {

	public LLingException(String message) {
		super(message);
	}
}
