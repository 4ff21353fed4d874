/*
 * Builds HTML navigation fragments. recordPagingHtml links to the search page, a blank form and
 * the records before and after the current one. PageHtml numbers result pages, and RequestToMap
 * copies trimmed request parameters into a map. Record paging opens its own JDBC connection from
 * the Properties settings, reads the current row, then runs two neighbour queries whose shape
 * depends on the table.
 */
package com.rentetia.framework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class HtmlHelper {

	public static String recordPagingHtml(String query, String update, String table, int currentOID) {
		StringBuffer html = new StringBuffer("<a href='" +  query + "'>Return to Search</a> &nbsp; ");
		html.append("<a href='" +  update + "'>Add new Record</a> &nbsp; ");
		int prevOID = 0;
		int nextOID = 0;
		Connection conn = null;
		try {
			// get the record
         	Class.forName(Properties.driver);
         	conn = DriverManager.getConnection(Properties.dsn, Properties.userId, Properties.password);
         	Statement stmt = conn.createStatement();
         	String sql = "SELECT * from " + table + " where oid = " + currentOID + " limit 1";
         	ResultSet rs = stmt.executeQuery(sql);
         	// If no row has this oid, these 9999 values are what the neighbour queries compare
         	// against.
         	Object currentId = table.equalsIgnoreCase("User") ? (Object) "9999" : (Object) Integer.valueOf(9999);
         	Object currentYear = Integer.valueOf(9999);
         	while (rs.next()) {
         		// User rows are read without a year and SatsyBase rows without an id, matching the
         		// columns that the queries below filter on.
         		if (table.equalsIgnoreCase("User") == false) {
         			currentYear = rs.getObject("year");
         		}
         		if (table.equalsIgnoreCase("SatsyBase") == false) {
           			currentId = rs.getObject("id");	
         		}
         	}
 			// SatsyBase steps by oid within the same year, User steps by id across all rows, and
 			// other tables step by id within the same year. The previous record is the highest key
 			// below the current one, and the next record is the lowest key above it.
 			if (table.equalsIgnoreCase("SatsyBase")) {
 	         	sql = "SELECT oid from " + table + " where year = ? and oid < " + currentOID + " order by oid DESC limit 1";
 	         	rs = executePagingQuery(conn, sql, currentYear);
 			} else if (table.equalsIgnoreCase("User")) {
 	         	sql = "SELECT oid from " + table + " where id < ? order by id DESC limit 1";
 	         	rs = executePagingQuery(conn, sql, currentId);
 			} else {
 	         	sql = "SELECT oid from " + table + " where year = ? and id < ? order by id DESC limit 1";
 	         	rs = executePagingQuery(conn, sql, currentYear, currentId);
 			}
 			// prevOID stays 0 when no earlier record exists, which renders an unlinked anchor
 			// below.
 			while (rs.next()) {
 				prevOID = rs.getInt("oid");
 			}
 			// get next record
			if (table.equalsIgnoreCase("SatsyBase")) {
 	         	sql = "SELECT oid from " + table + " where year = ? and oid > " + currentOID + " order by oid limit 1";
 	         	rs = executePagingQuery(conn, sql, currentYear);
			} else if (table.equalsIgnoreCase("User")) {
 	         	sql = "SELECT oid from " + table + " where id > ? order by id limit 1";
 	         	rs = executePagingQuery(conn, sql, currentId);
			} else {
 	         	sql = "SELECT oid from " + table + " where year = ? and id > ? order by id limit 1";
 	         	rs = executePagingQuery(conn, sql, currentYear, currentId);
			}
 			while (rs.next()) {
 				nextOID = rs.getInt("oid");
 			}
         	rs.close();
         	stmt.close();
         	conn.close();
      	}
      	catch(SQLException e)
      	{
       		System.out.println("SQLException: " + e.getMessage());
       		System.out.println("SQLState:     " + e.getSQLState());
       		System.out.println("VendorError:  " + e.getErrorCode());
      	} 
      	catch (Exception e) { System.out.println("Error: " + e.toString()  + " "  + e.getMessage()); }
      	finally {
      		// The connection is closed here even when a query failed before the close inside the
      		// try.
      		if (conn != null) {
      			try { conn.close(); } catch (SQLException e) { System.out.println("SQLException: " + e.getMessage()); }
      		}
      	}
		// With update "UserUpdate" and prevOID 12, for example, the link points to
		// UserUpdate?oid=12.
		if (prevOID == 0) {
			html.append("<a>Previous Record</a> &nbsp; ");
		} else {
			html.append("<a href='" + update + "?oid=" + prevOID + "'>Previous Record</a> &nbsp; ");		
		}
		if (nextOID == 0) {
			html.append("<a>Next Record</a> &nbsp; ");
		} else {
			html.append("<a href='" + update + "?oid=" + nextOID + "'>Next Record</a> &nbsp; ");
		}
		return html.toString();
	}

	// User ids are text, so they are bound as a parameter instead of being put into the SQL
	private static ResultSet executePagingQuery(Connection conn, Statement stmt, String sql, String table, String currentId) throws SQLException {
		// Only the User table binds currentId through a prepared statement; other tables run the
		// SQL as given on stmt.
		if (table.equalsIgnoreCase("User")) {
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, currentId);
			return pstmt.executeQuery();
		}
		return stmt.executeQuery(sql);
	}

	// Record values are bound as parameters with their column types
	private static ResultSet executePagingQuery(Connection conn, String sql, Object... params) throws SQLException {
		// Parameters bind in order to the ? markers, starting at index 1 as JDBC counts them.
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			pstmt.setObject(i + 1, params[i]);
		}
		return pstmt.executeQuery();
	}
	
	public static String PageHtml(String page, int recordCount, int currentPage){
		// Integer division plus a bump gives the ceiling. With pageMax 20, 45 records first give
		// 2, then 3 pages since 40 < 45, and zero records give no page links.
		int numOfPages = recordCount/Properties.pageMax;
		if(numOfPages * Properties.pageMax < recordCount){numOfPages++;}
		StringBuffer html = new StringBuffer("  <div class='pagination'>");
		for(int count = 1; count <= numOfPages; count++){
			if(count == currentPage) {
				html.append("<span class='current'>" + count +"</span>");
			} else {
				html.append("<a href = \"" +page+"?page="+ count + "\">" + count +"</a>");
			}
		}
		html.append(" </div>");
		return html.toString();
	}
	
	public static String PageHtml(String page, int recordCount, int currentPage, String extraParams){
		int numOfPages = recordCount/Properties.pageMax;
		if(numOfPages * Properties.pageMax < recordCount){numOfPages++;}
		StringBuffer html = new StringBuffer("  <div class='pagination'>");
		for(int count = 1; count <= numOfPages; count++){
			if(count == currentPage) {
				html.append("<span class='current'>" + count +"</span>");
			} else {
				// extraParams is appended after an ampersand exactly as passed, so page 2 with
				// "q=a" links to the page name followed by ?page=2&q=a.
				html.append("<a href = \"" +page+"?page="+ count + "&" + extraParams + "\">" + count +"</a>");
			}
		}
		html.append(" </div>");
		return html.toString();
	}

	public static HashMap<String, String> RequestToMap(HttpServletRequest request){
		HashMap <String, String> map = new HashMap<String, String>();
		Enumeration<String> e = request.getParameterNames(); 
		while( e.hasMoreElements() ){
			String key = e.nextElement();
			// Each value is trimmed, and for a parameter sent several times only its first value
			// is kept.
			map.put(key,request.getParameter(key).trim());
		}	
		return map;
	}
}
