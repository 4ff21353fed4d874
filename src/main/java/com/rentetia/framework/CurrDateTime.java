package com.rentetia.framework;

/**
 * The current date and time, read when the object is made.
 */
public class CurrDateTime {
	private java.util.Date now = new java.util.Date();
}
