/*
 * Loads every user, with no year filter unlike the other query pages, and puts the collection in
 * the context as "userList".
 */
package com.rentetia.action;

import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.User;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class UserQuery
 */
public class UserQuery extends WebServlet {
	private static final long serialVersionUID = 1L;
	
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		
		Collection<User> ul = User.loadAllUsers();
		context.put("userList", ul);
		
	}
}
