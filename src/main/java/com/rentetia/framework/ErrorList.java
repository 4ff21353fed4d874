/*
 * Collects field-keyed validation errors and writes them into a Velocity context. pushWebErrMsg
 * joins every message into one error flash block and flags each field. pushWebUpdMsg writes a
 * notice to the same errMsg key, so whichever push runs last is what the page shows.
 */
package com.rentetia.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.velocity.context.Context;

public class ErrorList {

	private ArrayList<Error> list = new ArrayList<Error>();

	public void addError(String field, String msg) {
		Error err = new Error(field, msg);
		list.add(err);
	}
	
	public void addErrorList(ErrorList errList) {
		// Each entry's field and message are copied into new entries here, so later changes to the
		// other list do not reach this one.
		Iterator<Error> iter = errList.getArrayList().iterator();
		while (iter.hasNext()) {
			Error err = iter.next();
			addError(err.getField(), err.getMsg());
		}

	}
	
	public ArrayList<Error> getArrayList() {return list;}
	
	public boolean hasErrors() {return !list.isEmpty();}
	
	public int getListSize() {return list.size();}
	
	public void clear() {list.clear();}
	
	public void pushWebErrMsg(Context c) {
		StringBuffer msg = new StringBuffer();
		msg.append("<div class='flash'><div class='message error'><p>");
		Iterator<Error> iter = list.iterator();
		while (iter.hasNext()) {
			Error err = iter.next();
			// Each field gets a key such as errNewPassword set to "error", which lets the template
			// mark that input.
			c.put("err" + err.getField(), "error");  // Put error id on page for highlighting
			msg.append(err.getMsg() + " <br/>");
		}
		msg.append("</p></div></div>");
		c.put("errMsg", msg);
	}
	
	public void pushWebUpdMsg(Context c) {
		c.put("errMsg", "<div class='flash'><div class='message notice'><p>Record Updated!</p></div></div>");
	}

	public void pushWebUpdMsg(Context c, String msg) {
		c.put("errMsg", "<div class='flash'><div class='message notice'><p>" + msg + "</p></div></div>");
	}
	
	public Map<String, String> getMapErr() {
		Map<String, String> errMap = new HashMap<String, String>();
		Iterator<Error> iter = list.iterator();
		while (iter.hasNext()) {
			Error err = iter.next();
			// Several errors on one field collapse into a single map entry.
			errMap.put("err" + err.getField(), "error");
		}
		return errMap;
	}

}
