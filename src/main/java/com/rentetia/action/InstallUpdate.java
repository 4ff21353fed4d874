/*
 * Loads install settings from the request and, when the form was submitted, fills zero fields with
 * defaults, validates them, and saves only if the edit finds no errors; the install object always
 * goes into the context.
 */
package com.rentetia.action;

import com.rentetia.framework.ErrorList;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.Install;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

public class InstallUpdate extends WebServlet{

	private static final long serialVersionUID = 1L;

	@Override
	protected void action(Context context, HttpServletRequest request, UserSession userSession) {
		String sessionYear = userSession.getYear();
		Install install = Install.loadFromRequest(request, sessionYear);
		
		// The presence of satsySalaryLow marks a submitted form; without it the values are only
		// shown, with no defaults, edit or save.
		if (request.getParameter("satsySalaryLow") != null) {															//set defaults
			if (install.getContractDays() == 0) {
				install.setContractDays(196);
			}
			if (install.getContractHourly() == 0) {
				install.setContractHourly(180);
			}
			// compareTo treats "0" and "0.00" alike, where equals would tell the scales apart.
			if (install.getHoursDay().compareTo(new BigDecimal("0.00")) == 0) {
				install.setHoursDay("5.00");
			}
			if (install.getMods() == 0) {
				install.setMods(20);
			}
			if (install.getDaysHigh() == 0) {
				install.setDaysHigh(240);
			}
		}
		
		ErrorList errList = new ErrorList();
		
		if (request.getParameter("satsySalaryLow") != null) {
			errList = install.edit();
		}
		
		if (errList.hasErrors()) {
			errList.pushWebErrMsg(context);
		}
		
		if (request.getParameter("satsySalaryLow") != null && !errList.hasErrors()) {
			install.setYear(sessionYear);
			install.save();
			errList.pushWebUpdMsg(context);
		}
		
		context.put("install", install);
		
	}

}
