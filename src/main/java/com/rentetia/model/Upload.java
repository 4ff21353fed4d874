/*
 * Maps one row of the Upload table, holding an oid, a name limited to 50 characters and a row
 * count, and reads and writes it through the ejp Database handed out by DataBaseUtil. Each static
 * load, save and delete opens its own Database and closes it when done. Database errors are
 * printed and swallowed, so callers see null from load, false from delete, and nothing from save.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.StringUtil;

import ejp.Database;
import ejp.Result;

@SuppressWarnings ("unused")
public class Upload
{
  public static String tableName = "Upload";
  
  private Integer oid;
  private String name = "";
  private Integer rows = 0;

  public Integer getOID()
  {
    return oid;
  }

  public void setOID(Integer oid)
  {
    this.oid = oid;
  }

  // Text that EditHelper.ifInteger rejects stores 0 rather than throwing, and delete treats oid 0
  // as not stored.
  public void setOID(String stringOID)
  {
    if (EditHelper.ifInteger(stringOID))
      this.oid = Integer.parseInt(stringOID);
    else
      this.oid = 0;
  }
  
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = StringUtil.truncate(name, 50);
  }

  public Integer getRows()
  {
    return rows;
  }
  
  public void setRows(Integer rows)
  {
    this.rows = rows;
  }

  public static Upload load(int oid)
  {
    Upload upload = null;
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        // Only the first match is kept; with no match or on any error the method returns null. The
        // inner finally closes the Database even when the query throws.
        Result<Upload> rs = db.queryObject(Upload.class, "where :oid = ?", oid); 
        if (rs.hasNext())
          upload = rs.next();
      }
      finally
      {
        db.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
    }
    
    return upload;
  }
  
  public static Upload load(String name)
  {
    Upload upl = null;
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        Result<Upload> rs = db.queryObject(Upload.class, "where :name = ?", name);
        if (rs.hasNext())
          upl = rs.next();
      }
      finally
      {
        db.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
    }
    
    return upl;
  }
  
  public void save()
  {
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      db.saveObject(this);
      db.close();
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
    }
  }
  
  public boolean delete()
  {
    boolean result = true;
    
    // Objects never given a numeric oid carry 0 and are refused here without touching the
    // database.
    if (oid == 0)
    {
      return false;
    }
    
    Database db = null;

    try
    {
      db = DataBaseUtil.getDBManager().getDatabase();
      db.deleteObject(this);
      db.close();
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
      result = false;
    }
    
    return result;
  }

}
