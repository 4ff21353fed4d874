package com.rentetia.framework;

/**
 * One entry of an ErrorList: the field in error and its message.
 */
public class Error {
	private String field;
	private String msg;

	public Error(String field, String msg) {
		this.field = field;
		this.msg = msg;
	}

	public String getField() {return field;}

	public String getMsg() {return msg;}
}
