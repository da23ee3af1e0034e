package com.zenlalio.mrec.ysip.jstun.core.util;

/**
 * Thrown by some methods in class Utility.
 * 
 */
public class UtilityException extends Exception {
	private static final long serialVersionUID = 3545800974716581680L;

	/**
	 * Package-private constructor: only code in this package can create it.
	 */
	UtilityException(String msg) {
		super(msg);
	}
}
