/*
 * Keeps named, abbreviated report sequence entries keyed by year and id, following the same load,
 * save and delete pattern as ReportLog: each call opens a database from DataBaseUtil, runs one ejp
 * query or write and closes it. Form input reaches an object through loadFromRequest and
 * loadFromMap. edit then validates the object and checks that no other row holds the same year and
 * id, and save stamps today's date as the update date. The update date is held both as a Date and
 * as MM/dd/yyyy display text, and the setters keep the two in step.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.StringUtil;

import ejp.Database;
import ejp.Result;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public class ReportSequence {
    //<editor-fold defaultstate="expanded" desc="Properties">  

    public static String tableName = "ReportSequence";
    private Integer oid;
    private String year;
    private String id;
    private String name;
    private String abbr;
    private Date updateDate;
    private String userUpdateDate;

    //</editor-fold>  
    //<editor-fold defaultstate="expanded" desc="Methods">  
    public ReportSequence() {
    }

    /**
     * Copies year, id, name and abbreviation only; oid and the update date stay unset on the copy.
     */
    public ReportSequence(ReportSequence oldReportSequence) {
        this.year = oldReportSequence.getYear();
        this.id = oldReportSequence.getId();
        this.name = oldReportSequence.getName();
        this.abbr = oldReportSequence.getAbbr();
    }

    public Integer getOID() {
        return oid;
    }

    public void setOID(Integer oid) {
        this.oid = oid;
    }

    /**
     * Non-numeric input stores 0, which loadFromMap treats as no existing row.
     */
    public void setOID(String stringOID) {
        if (EditHelper.ifInteger(stringOID)) {
            oid = Integer.parseInt(stringOID);
        } else {
            oid = 0;
        }
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = StringUtil.truncate(year, 4);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = StringUtil.truncate(id, 5);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = StringUtil.truncate(name, 30);
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = StringUtil.truncate(abbr, 15);
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUserUpdateDate() {
        return this.userUpdateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
        if (this.updateDate == null) {
            this.userUpdateDate = "";
        } else {
            SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
            this.userUpdateDate = sdfOutput.format(this.updateDate);
        }
    }

    /**
     * Accepts form text: a valid date sets both fields, blank or null clears both, and any other
     * text is kept as display text while updateDate keeps its previous value.
     */
    public void setUpdateDate(String userUpdateDate) {
        if (EditHelper.ifDate(userUpdateDate)) {
            this.setUpdateDate(EditHelper.convertDate(userUpdateDate));
        } else if (userUpdateDate == null || userUpdateDate.trim().equals("")) {
            this.setUpdateDate();
        } else {
            this.userUpdateDate = userUpdateDate;
        }
    }

    /**
     * Forwards to setUpdateDate(Date); it differs only in the lowercase d of its name.
     */
    public void setUpdatedate(Date updateDate) {
        this.setUpdateDate(updateDate);
    }

    public void setUpdateDate() {
        this.updateDate = null;
        this.userUpdateDate = "";
    }

    /**
     * Returns null when no row matches or the query fails; on failure the database is closed in
     * the catch block instead of after the query.
     */
    public static ReportSequence load(int oid) {
        ReportSequence reportSequence = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportSequence> rs = db.queryObject(ReportSequence.class, "where :oid = ?", oid);
            if (rs.hasNext()) {
                reportSequence = rs.next();
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
        return reportSequence;
    }

    /**
     * Year and id together identify an entry, and the first match is returned.
     */
    public static ReportSequence load(String year, String id) {
        ReportSequence reportSequence = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportSequence> rs = db.queryObject(ReportSequence.class, "where :year = ? and :id = ?", year, id);
            if (rs.hasNext()) {
                reportSequence = rs.next();
            }
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
        return reportSequence;
    }

    /**
     * Stamps updateDate with today's date before writing, so every successful save records when it
     * happened; returns false when the write fails.
     */
    public Boolean save() {
        Boolean status = true;
        long systemDate = (new java.util.Date()).getTime();
        Date currentDate = new Date(systemDate);
        this.setUpdateDate(currentDate);
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.saveObject(this);
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            status = false;
        }
        return status;
    }

    public boolean delete() {
        boolean result = true;
        if (this.oid == null || this.oid == 0) {
            return false;
        }
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.deleteObject(this);
            db.close();
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
            result = false;
        }
        return result;
    }

    /**
     * Returns an empty list, never null, when nothing matches or the query fails.
     */
    public static Collection<ReportSequence> loadAll(String year) {
        Collection<ReportSequence> list = new LinkedList<ReportSequence>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportSequence> result = db.queryObject(ReportSequence.class, "where :year = ?", year);
            for (ReportSequence reportSequence : result) {
                list.add(reportSequence);
            }
            db.close();
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
        return list;
    }

    /**
     * offset skips rows and records caps the count: offset 0 and records 25 returns the first 25
     * rows in the database's own order.
     */
    public static Collection<ReportSequence> loadAll(int offset, int records) {
        Collection<ReportSequence> list = new LinkedList<ReportSequence>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportSequence> result = db.queryObject(ReportSequence.class, "limit " + offset + "," + records);
            for (ReportSequence reportSequence : result) {
                list.add(reportSequence);
            }
            db.close();
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            DataBaseUtil.closeDatabase(db);
        }
        return list;
    }

    public static ReportSequence loadFromRequest(HttpServletRequest request) {
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        return loadFromMap(params);
    }

    /**
     * When oid is positive and its row exists, the loaded row is used as is. year is never read from the map, so it
     * comes only from the loaded row.
     */
    public static ReportSequence loadFromMap(HashMap<String, String> map) {
        ReportSequence reportSequence = new ReportSequence();
        reportSequence.setOID(map.get("oid"));
        if (reportSequence.getOID() > 0) {
            ReportSequence loaded = load(reportSequence.getOID());
            if (loaded != null) {
                reportSequence = loaded;
            }
        }
        if (map.get("id") != null) {
            reportSequence.setId(map.get("id"));
            reportSequence.setName(map.get("name"));
            reportSequence.setAbbr(map.get("abbr"));
            reportSequence.setUpdateDate(map.get("updateDate"));
        }
        return reportSequence;
    }

    /**
     * Unlike load(String, String), this lets a failed query throw, so edit can tell a failed
     * lookup from a missing row.
     */
    private static ReportSequence find(String year, String id) throws Exception {
        Database db = DataBaseUtil.getDBManager().getDatabase();
        try {
            Result<ReportSequence> rs = db.queryObject(ReportSequence.class, "where :year = ? and :id = ?", year, id);
            return rs.hasNext() ? rs.next() : null;
        } finally {
            db.close();
        }
    }

    public ErrorList edit() {
        ErrorList list = new ErrorList();
        if (this.id.isEmpty()) {
            list.addError("Id", "Id is required.");
        }
        ReportSequence check;
        try {
            check = find(this.year, this.id);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            list.addError("Id", "Report sequence id could not be checked.");
            check = null;
        }
        /*
        * another record already uses this year and id
        */
        if (check != null && !Objects.equals(check.oid, this.oid)) {
            list.addError("Id", "Report sequence id is already assigned.");
        }
        if (this.name.isEmpty()) {
            list.addError("Name", "Name is required.");
        }
        // An empty abbreviation is filled from the name, shortened by setAbbr to 15 characters,
        // before the required check, so a name alone satisfies both rules.
        if (this.abbr.isEmpty() && !this.name.isEmpty()) {
            setAbbr(this.name);
        }
        if (this.abbr.isEmpty()) {
            list.addError("Abbr", "Abbreviation is required.");
        }
        return list;
    }
    //</editor-fold>  
}
