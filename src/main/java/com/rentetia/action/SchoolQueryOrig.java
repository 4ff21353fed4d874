/*
 * Shows one page of schools, with paging links. It counts all rows in the school table, turns the
 * "page" parameter into an offset, and loads only that slice. Neither the count nor the load takes
 * a year, unlike the other school queries. The paging HTML it renders points back to this servlet.
 */
package com.rentetia.action;

import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.SQLHelper;
import com.rentetia.framework.UserSession;
import com.rentetia.framework.WebServlet;
import com.rentetia.model.School;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * Servlet implementation class SchoolQueryOrig
 */
public class SchoolQueryOrig extends WebServlet {
	private static final long serialVersionUID = 1L;
	
	protected void action(Context context, HttpServletRequest request,
			UserSession userSession) {
		
		int count = SQLHelper.getCount(School.tableName);
		
		int page = 1;
		String stringPage = request.getParameter("page");
		if (stringPage != null && !stringPage.isEmpty()) {
			try {
				// Values below 1 clamp to 1 and non-numeric text falls back to 1; a page past the
				// end is not clamped, so the slice can be empty.
				page = Math.max(1, Integer.parseInt(stringPage));
			} catch (NumberFormatException e) {
				page = 1;
			}
		}

		// For example, if pageMax were 20, page 3 gives offset (3-1)*20 = 40.
		int offset = (page-1)*Properties.pageMax;
		Collection<School> sl = School.loadSchools(offset,Properties.pageMax);
		String paging = HtmlHelper.PageHtml("SchoolQueryOrig", count, page);
		
		context.put("schoolList", sl);
		context.put("page", page);
		context.put("paging",paging);
	}
}
