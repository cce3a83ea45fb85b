/* Stand-in for the U3 common module's class com.meltavan.u3Common.busutil.MsgException: an error with a plain text. */
package com.meltavan.u3Common.busutil;

public class MsgException extends RuntimeException {

	public MsgException(String message) {
		super(message);
	}
}
