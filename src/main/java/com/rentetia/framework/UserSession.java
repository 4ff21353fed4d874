package com.rentetia.framework;

import com.rentetia.model.User;

import java.io.Serializable;

/**
 * The signed-on user and the fiscal year chosen at sign-on, kept in the session as "userSession".
 */
public class UserSession implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer oid;
	private String year;

	public UserSession(User user, String year, String requestAddr) {
		this.oid = user.getOID();
		this.year = year;
	}

	public Integer getOid() {return oid;}

	public String getYear() {return year;}
}
