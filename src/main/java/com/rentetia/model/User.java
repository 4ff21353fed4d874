/*
 * Maps one row of the User table and persists it through the ejp Database from DataBaseUtil, each
 * call opening and closing its own Database and printing rather than throwing database errors.
 * Passwords become a salted PBKDF2 string through hashPassword, and checkPassword rebuilds that
 * string from the stored salt to compare. Form input arrives through loadFromRequest or
 * loadFromMap, which lay the submitted fields over the stored row named by oid, and edit then
 * checks the result and reports each problem in an ErrorList.
 */
package com.rentetia.model;

import com.rentetia.framework.DataBaseUtil;
import com.rentetia.framework.EditHelper;
import com.rentetia.framework.ErrorList;
import com.rentetia.framework.HtmlHelper;
import com.rentetia.framework.StringUtil;

import ejp.Database;
import ejp.Result;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;

@SuppressWarnings ("unused")
public class User
{
  public static String tableName = "User";
  
  private Integer oid;
  private String id = "";
  private String name = "";
  private String password = "";

  public Integer getOID()
  {
    return oid;
  }

  public void setOID(Integer oid)
  {
    this.oid = oid;
  }

  // Missing or non-numeric text stores 0, which loadFromMap treats as a new user and delete
  // refuses.
  public void setOID(String stringOID)
  {
    if (EditHelper.ifInteger(stringOID))
      this.oid = Integer.parseInt(stringOID);
    else
      this.oid = 0;
  }
  
  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = StringUtil.truncate(id, 45);
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = StringUtil.truncate(name, 50);
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = StringUtil.truncate(password, 45);
  }

  /**
   * The password is stored as a salted PBKDF2 hash, its salt and key in base64 joined by ':',
   * 41 characters in all, so it fits the 45-character column.
   */
  public static String hashPassword(String password)
  {
    byte[] salt = new byte[12];
    new SecureRandom().nextBytes(salt);
    return hashPassword(password, salt);
  }

  private static String hashPassword(String password, byte[] salt)
  {
    try
    {
      // Runs 65536 iterations to an 18-byte key; any failure from the provider is rethrown as
      // IllegalStateException, so callers need no checked-exception handling.
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 144);
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
      return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key);
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  public boolean checkPassword(String password)
  {
    int colon = this.password.indexOf(':');
    // A stored value with no ':' cannot be a salt:key pair, so it never matches.
    if (colon < 0)
      return false;
    // Reusing the stored salt makes a correct password produce exactly the stored string.
    byte[] salt = Base64.getDecoder().decode(this.password.substring(0, colon));
    // The whole salt:key text is compared; MessageDigest.isEqual takes time independent of where
    // the bytes first differ.
    return MessageDigest.isEqual(hashPassword(password, salt).getBytes(), this.password.getBytes());
  }

  public static User load(int oid)
  {
    User user = null;
    // db is declared outside the try so the finally closes it only if it was obtained, logging a
    // close failure separately; null is returned on no match or on error.
    Database db = null;
    
    try
    {
      db = DataBaseUtil.getDBManager().getDatabase();
      Result<User> rs = db.queryObject(User.class, "where :oid = ?", oid);
      if (rs.hasNext())
        user = rs.next();
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
    }
    finally
    {
      try
      {
        if (db != null)
          db.close();
      }
      catch (Exception e)
      {
        System.out.println("Error: " + e.toString() + " " + e.getMessage());
      }
    }
    
    return user;
  }
  
  public static User load(String id)
  {
    User user = null;
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        // Looks up by the id column; edit uses this to find whether an id already belongs to
        // another user.
        Result<User> rs = db.queryObject(User.class, "where :id = ?", id);
        if (rs.hasNext())
          user = rs.next();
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
    
    return user;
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
  
  // If iteration fails part way, the users added so far are still returned.
  public static Collection<User> loadAllUsers()
  {
    Collection<User> list = new LinkedList<User>();
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        Result<User> result = db.queryObject(User.class);
       
        for (User user : result)
        {
          list.add(user);
        }
      }
      finally
      {
        db.close();
      }
      
      return list;
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
    }

    return list;
  }

  public static Collection<User> loadUsers(int offset, int records)
  {
    Collection<User> list = new LinkedList<User>();
    
    try
    {
      Database db = DataBaseUtil.getDBManager().getDatabase();
      try
      {
        // Offset and count are joined into a limit clause; offset 20 with records 10 gives "limit
        // 20,10", the 21st to 30th rows.
        Result<User> result = db.queryObject(User.class, "limit " + offset + "," + records);
       
        for (User user : result)
        {
          list.add(user);
        }
      }
      finally
      {
        db.close();
      }
      
      return list;
    }
    catch (Exception e)
    {
      System.out.println("Error: " + e.toString() + " " + e.getMessage());
    }

    return list;
  }

  public static User loadFromRequest(HttpServletRequest request)
  {
    HashMap<String, String> params = HtmlHelper.RequestToMap(request);
    
    return loadFromMap(params);
  }
  
  public static User loadFromMap(HashMap<String, String> map)
  {
    User user = new User();
    
    // With oid 5, the stored user 5 becomes the base; if none is found, a blank User keeping oid 5
    // is used instead.
    user.setOID(map.get("oid"));
    if (user.getOID() > 0)
    {
      User loaded = load(user.getOID());
      if (loaded != null)
        user = loaded;
    }
    
    // Fields are replaced only when the map has an id key, so a map with just an oid returns the
    // stored row unchanged; the password is kept as the submitted text.
    if (map.get("id") != null)
    {
      user.setId(map.get("id"));
      user.setName(map.get("name"));
      user.setPassword(map.get("password"));
    }
    
    return user;
  }

  public ErrorList edit()
  {
    // Every check runs, so one call can report several errors; an empty list means the user
    // passed.
    ErrorList list = new ErrorList();

    if (id.isEmpty())
    {
      list.addError("Id", "Id is required.");
    }
    
    User check = User.load(id);
    // A row with the same id and the same oid is this user being saved again; a new user from
    // loadFromMap has oid 0, so any stored match counts as a clash.
    if (check != null) 
    {
      // if oid is different then this is a reassignment of the Id, oops ...
      if (!Objects.equals(check.oid, this.oid))
      {
        list.addError("Id", "User Id is already assigned.");
      }
    }
    
    if (name.isEmpty())
    {
      list.addError("Name", "Name is required.");
    }
    if (password.isEmpty())
    {
      list.addError("Password", "Password is required.");
    }

    return list;
  }
 
}
