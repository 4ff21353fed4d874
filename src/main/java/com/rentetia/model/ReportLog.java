/*
 * Represents one generated report run as a ReportLog row and moves it between the database, HTTP
 * form input and the report files on disk. Static load methods open a database from DataBaseUtil,
 * map matching rows back into objects and close the database in a finally block; save and delete
 * do the same for this instance. The date and time setters keep a formatted display copy beside
 * each raw value, and the timestamp helpers fill both from one clock reading. A report may span
 * several files: getMultiPartLinks and deleteFile both derive part names from link by inserting
 * _2, _3 and so on before the extension.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.Properties;
import com.rentetia.framework.StringUtil;

import ejp.Database;
import ejp.Result;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;

public class ReportLog {

    //<editor-fold defaultstate="expanded" desc="Properties">  
    public static String tableName = "ReportLog";
    private Integer oid;
    private String year;
    private String name;
    private String className;
    private String link;
    /**
     * Number of output files for the report; 0 or 1 means only link itself, while 3 means link
     * plus parts _2 and _3.
     */
    private Integer multiPart = 0;
    private Integer createdBy; //user id
    private Date createdDate;
    private Time createdTime;
    private String createdPgm;
    private String status; //1=initialized, 2=submitted, 3=running, 4=complete
    private Date statusDate;
    private Time statusTime;
    /**
     * Display copies of the four date and time fields, rewritten by their setters: MM/dd/yyyy for
     * dates, 12-hour hh:mm:ss with AM/PM for times, and an empty string when the raw value is
     * null.
     */
    private String userCreatedDate;
    private String userCreatedTime;
    private String userStatusDate;
    private String userStatusTime;

    //</editor-fold>  
    //<editor-fold defaultstate="expanded" desc="Methods">  
    public ReportLog() {
    }

    public Integer getOID() {
        return oid;
    }

    public void setOID(Integer oid) {
        this.oid = oid;
    }

    /**
     * Non-numeric or missing input yields 0 rather than an exception, and loadFromMap reads 0 as
     * no existing row.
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
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = StringUtil.truncate(name, 45);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = StringUtil.truncate(className, 45);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = StringUtil.truncate(link, 45);
    }

    public Integer getMultiPart() {
        return multiPart;
    }

    public void setMultiPart(Integer multiPart) {
        this.multiPart = multiPart;
    }

    /**
     * Builds the names of the extra parts only, because the first part is link itself. The
     * extension is .html when link contains it and .pdf otherwise, and link must contain the
     * chosen one. For link "rpt.html" and multiPart 3 the result is "rpt_2.html" and "rpt_3.html".
     */
    public Collection<String> getMultiPartLinks() {
        Collection<String> links = new LinkedList<>();
        if (multiPart == null || multiPart < 2) {
            return links;
        }
        for (int x = 2; x <= multiPart; x++) {
            String docType = ".html";
            if (link.indexOf(docType) == -1) {
                docType = ".pdf";
            }
            String newLink = link.substring(0, link.indexOf(docType));
            newLink += "_" + x + docType;
            links.add(newLink);
        }
        return links;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Integer oid) {
        this.createdBy = oid;
    }

    /**
     * Same rule as setOID(String): unparseable text stores 0, which fetchCreatedByUser treats as
     * no creator.
     */
    public void setCreatedBy(String stringOid) {
        if (EditHelper.ifInteger(stringOid)) {
            createdBy = Integer.parseInt(stringOid);
        } else {
            createdBy = 0;
        }
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getUserCreatedDate() {
        return userCreatedDate;
    }

    public void setCreated_Date(Date createdDate) {
        this.createdDate = createdDate;
        if (this.createdDate == null) {
            this.userCreatedDate = "";
        } else {
            SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
            this.userCreatedDate = sdfOutput.format(this.createdDate);
        }
    }

    public Time getCreatedTime() {
        return createdTime;
    }

    public String getUserCreatedTime() {
        return userCreatedTime;
    }

    public void setCreatedTime(Time createdTime) {
        this.createdTime = createdTime;
        if (this.createdTime == null) {
            this.userCreatedTime = "";
        } else {
            // A time of 14:05:09 displays as 02:05:09 PM.
            SimpleDateFormat sdfOutput = new SimpleDateFormat("hh:mm:ss a");
            this.userCreatedTime = sdfOutput.format(this.createdTime);
        }
    }

    public String getCreatedPgm() {
        return createdPgm;
    }

    public void setCreatedPgm(String createdPgm) {
        this.createdPgm = StringUtil.truncate(createdPgm, 45);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // Status codes are single characters, so only the first character is kept; getStatusDesc
        // maps them to labels.
        this.status = StringUtil.truncate(status, 1);
    }

    public Date getStatusDate() {
        return statusDate;
    }

    public String getUserStatusDate() {
        return userStatusDate;
    }

    public void setStatus_Date(Date statusDate) {
        this.statusDate = statusDate;
        if (this.statusDate == null) {
            this.userStatusDate = "";
        } else {
            SimpleDateFormat sdfOutput = new SimpleDateFormat("MM/dd/yyyy");
            this.userStatusDate = sdfOutput.format(this.statusDate);
        }
    }

    public Time getStatusTime() {
        return statusTime;
    }

    public String getUserStatusTime() {
        return userStatusTime;
    }

    public void setStatusTime(Time statusTime) {
        this.statusTime = statusTime;
        if (this.statusTime == null) {
            this.userStatusTime = "";
        } else {
            SimpleDateFormat sdfOutput = new SimpleDateFormat("hh:mm:ss a");
            this.userStatusTime = sdfOutput.format(this.statusTime);
        }
    }

    /**
     * Returns the row with this oid, or null when none matches or the query fails; errors are only
     * printed to standard output.
     */
    public static ReportLog load(int oid) {
        ReportLog table = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportLog> rs = db.queryObject(ReportLog.class, "where :oid = ?", oid);
            if (rs.hasNext()) {
                table = rs.next();
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return table;
    }

    /**
     * Looks up by the name column even though the parameter is called id, and returns the first
     * match or null.
     */
    public static ReportLog load(String id) {
        ReportLog table = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportLog> rs = db.queryObject(ReportLog.class, "where :name = ?", id);
            if (rs.hasNext()) {
                table = rs.next();
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return table;
    }

    /**
     * Picks the newest completed run (status 4) for a report class: rows sort by created date and
     * then created time, both descending, and limit 0,1 keeps only the first. Returns null when no
     * completed run exists.
     */
    public static ReportLog loadFirstClassName(String id) {
        ReportLog table = null;
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportLog> rs = db.queryObject(ReportLog.class, "where :class_name = ? and status=4 order by created_date desc, created_time desc limit 0,1", id);
            if (rs.hasNext()) {
                table = rs.next();
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return table;
    }

    /**
     * Failures are printed and not reported to the caller.
     */
    public void save() {
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.saveObject(this);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
    }

    public boolean delete() {
        boolean result = true;
        // A record never saved, or built from a non-numeric oid, has nothing to delete, so no
        // database is opened.
        if (this.oid == null || this.oid == 0) {
            return false;
        }
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            db.deleteObject(this);
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
            result = false;
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return result;
    }

    /**
     * Files are removed only after the row delete succeeds, and the returned flag reflects the row
     * delete alone, not the file removal.
     */
    public boolean deleteRcdAndFile(ServletContext context) {
        boolean result = true;
        if (this.oid == null || this.oid == 0) {
            return false;
        }
        result = delete();
        if (result) {
            deleteFile(context);
        }
        return result;
    }

    /**
     * Visits link and then each part name up to multiPart: for link "rpt.pdf" and multiPart 2 it
     * tries rpt.pdf and then rpt_2.pdf. Each name is rebuilt from the untouched base path in
     * pathBuild, so part suffixes never stack. The returned flag reflects only the last file
     * attempted, and a file that resolves outside the report directory is not deleted and sets the
     * flag to false.
     */
    private boolean deleteFile(ServletContext context) {
        boolean result = true;
        String reportPath = Properties.getReportPath(context);
        StringBuffer pathBuild = new StringBuffer(reportPath);
        File baseDir = new File(reportPath + File.separator);
        pathBuild.append(File.separator);
        pathBuild.append(this.getLink());
        String path = pathBuild.toString();
        File file;
        int count = 1;
        // A do-while loop, so the base file is attempted even when multiPart is 0.
        do {
            System.out.println(path);
            file = new File(path);

            try {
                // The canonical-path check stops a link containing .. or passing through a
                // symbolic link from reaching files outside the report directory.
                if (!isInsideFolder(baseDir, file)) {
                    System.out.println("Delete operation is failed.");
                    result = false;
                } else {
                    if (file.delete()) {
                        System.out.println(file.getName() + " is deleted!");
                        result = true;
                    } else {
                        System.out.println("Delete operation is failed.");
                        result = false;
                    }
                    /*
                     * remove the companion _files directory if it exists
                     */
                    File dir = new File(path + "_files");
                    if (dir.exists() && dir.isDirectory() && isInsideFolder(baseDir, dir)) {
                        FileUtils.deleteDirectory(dir);
                    }
                }
            } catch (Exception e) {
                // An I/O error while resolving paths leaves result at its previous value, and the
                // loop moves on to the next part.
                e.printStackTrace();
            }
            count++;
            path = pathBuild.toString();
            String docType = ".html";
            // Chooses .pdf only when the path has no .html but does contain .pdf; otherwise .html
            // is used.
            if (path.indexOf(docType) <= 0 && path.indexOf(".pdf") > 0) {
                docType = ".pdf";
            }
            // if neither extension exists then this will continue to just be the original
            if (path.indexOf(docType) > 0) {
                path = path.substring(0, path.indexOf(docType));
            }
            path += "_" + count + docType;
        } while (count <= this.multiPart);
        return result;
    }

    /**
     * Comparing canonical paths resolves .. and symbolic links first. The trailing separator makes
     * a base of /reports reject /reports2/x, which a bare prefix test would accept.
     */
    private static boolean isInsideFolder(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    public void setCreatedTimeStamp() {
        // One clock reading feeds both the date and the time, so the two cannot straddle midnight
        // and disagree.
        long system = (new java.util.Date()).getTime();
        Date currentDate = new Date(system);
        Time currentTime = new Time(system);
        this.setCreated_Date(currentDate);
        this.setCreatedTime(currentTime);
    }

    public void setStatusTimeStamp() {
        long system = (new java.util.Date()).getTime();
        Date currentDate = new Date(system);
        Time currentTime = new Time(system);
        this.setStatus_Date(currentDate);
        this.setStatusTime(currentTime);
    }

    /**
     * A null status, or any code other than 1 to 4, gives Unknown.
     */
    public String getStatusDesc() {
        String desc = "Unknown";
        if (this.status == null) {
            return desc;
        }
        if (this.status.equalsIgnoreCase("1")) {
            desc = "Initialized";
        } else if (this.status.equalsIgnoreCase("2")) {
            desc = "Submitted";
        } else if (this.status.equalsIgnoreCase("3")) {
            desc = "Running";
        } else if (this.status.equalsIgnoreCase("4")) {
            desc = "Completed";
        }
        return desc;
    }

    /**
     * Returns null without a query when no creator is recorded.
     */
    public User fetchCreatedByUser() {
        if (createdBy == null || createdBy == 0) {
            return null;
        } else {
            return User.load(createdBy);

        }
    }

    public static Collection<ReportLog> loadAllReportLogs() {
        Collection<ReportLog> list = new LinkedList<ReportLog>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportLog> result = db.queryObject(ReportLog.class);
            for (ReportLog log : result) {
                list.add(log);
            }
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return list;
    }

    /**
     * Returns an empty list, never null, when nothing matches or the query fails.
     */
    public static Collection<ReportLog> loadReportLogs(String year) {
        Collection<ReportLog> list = new LinkedList<ReportLog>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportLog> result = db.queryObject(ReportLog.class, "where :year = ?", year);
            for (ReportLog log : result) {
                list.add(log);
            }
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return list;
    }

    /**
     * Pages through rows in the database's own order, since no sort is given: offset 20 and
     * records 10 returns the 21st to 30th rows. Both numbers are joined directly into the query
     * text.
     */
    public static Collection<ReportLog> loadReportLogs(int offset, int records) {
        Collection<ReportLog> list = new LinkedList<ReportLog>();
        Database db = null;
        try {
            db = DataBaseUtil.getDBManager().getDatabase();
            Result<ReportLog> result = db.queryObject(ReportLog.class, "limit " + offset + "," + records);
            for (ReportLog log : result) {
                list.add(log);
            }
            return list;
        } catch (Exception e) {
            System.out.println("Error: " + e.toString() + " " + e.getMessage());
        } finally {
            DataBaseUtil.closeDatabase(db);
        }
        return list;
    }

    public static ReportLog loadFromRequest(HttpServletRequest request) {
        HashMap<String, String> params = HtmlHelper.RequestToMap(request);
        return loadFromMap(params);
    }

    /**
     * A positive oid with no matching row falls back to a blank object, which drops the oid. Form
     * fields overwrite the loaded values only when the map contains an id key.
     */
    public static ReportLog loadFromMap(HashMap<String, String> map) {
        ReportLog log = new ReportLog();
        log.setOID(map.get("oid"));
        if (log.getOID() > 0) {
            log = load(log.getOID());
        }
        if (log == null) {
            log = new ReportLog();
        }
        if (map.get("id") != null) {
            log.setYear(map.get("year"));
            log.setName(map.get("name"));
            log.setLink(map.get("link"));
            log.setStatus(map.get("status"));
        }

        return log;
    }

    /**
     * Collects every failed check rather than stopping at the first, so the caller can show all
     * messages together.
     */
    public ErrorList edit() {
        ErrorList list = new ErrorList();
        if (this.year == null || this.year.isEmpty()) {
            list.addError("Year", "Year is required.");
        }
        if (this.name.isEmpty()) {
            list.addError("Name", "Name is required.");
        }
        if (this.link.isEmpty()) {
            list.addError("Link", "Link is required.");
        }
        return list;
    }

    //</editor-fold>  
}
