/*
 * Maps one row of TABLE_BPM_ALARM_EDIT to the same six string columns as BPM_ALARM for the JDBC
 * data layer. An Attribute's rank goes through _ranks to an index into _cols. That index gives the
 * column name and chooses the field to read, bind or null-check. Each instance keeps a load time
 * that only increases.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.datamanager.jdbc.Msg;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.reflect.Attribute;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

public class BPM_ALARM_EDIT implements JdbcIntermediate
{
  /**
   * Filled by the static block: position r holds the _cols index for the attribute of rank r. A
   * TARGET2STEP attribute of rank 0 would give position 0 the value 4.
   */
  private static final int[] _ranks;
  /**
   * These positions are the case labels used in setAttribute, setParameter and isNull, so the
   * array and the switches must change together.
   */
  private static final String[] _cols = 
  {
    // Index:
    "DURATION",              // 0
    "ID",                    // 1
    "OBJID",                 // 2
    "PARENT2PROCESS",        // 3
    "TARGET2STEP",           // 4
    "TRIGGER2STEP"           // 5
  };
  
  private String DURATION;
  private String ID;
  private String OBJID;
  private String PARENT2PROCESS;
  private String TARGET2STEP;
  private String TRIGGER2STEP;
 
  private static final int _dependencyOrder = 0;
    
  /**
   * Stays zero until the first accepted setLoadTime.
   */
  private long _loadTime = 0;

  /**
   * Stops class loading with an illegal-state error when an attribute name has no matching column.
   * Ranks must cover 0 to the attribute count minus one, because each is used directly as a
   * position in _ranks.
   */
  static
  {
    Attribute[] atrs = Attribute.getAttributes(BPM_ALARM_EDIT.class);
    _ranks = new int[atrs.length];
    List cols = Arrays.asList(_cols);
    for (int i = 0; i < atrs.length; i++)
    {
      int origRank = atrs[i].getRank();
      _ranks[origRank] = cols.indexOf(atrs[i].getName());
      if (_ranks[origRank] == -1)
      {
        // Attribute is not mapped to any column. This is an error.
        String msg = Msg.def.get(54, atrs[i].getDeclaringClass().getName(), atrs[i].getName());
        throw new EpiIllegalStateException(msg);
      }
    }
  }

  public String getDURATION()
  {
    return this.DURATION;
  }

  public String getID()
  {
    return this.ID;
  }

  public String getOBJID()
  {
    return this.OBJID;
  }

  public String getPARENT2PROCESS()
  {
    return this.PARENT2PROCESS;
  }

  public String getTARGET2STEP()
  {
    return this.TARGET2STEP;
  }

  public String getTRIGGER2STEP()
  {
    return this.TRIGGER2STEP;
  }

  public void setDURATION(String val)
  {
    this.DURATION = val;
  }

  public void setID(String val)
  {
    this.ID = val;
  }

  public void setOBJID(String val)
  {
    this.OBJID = val;
  }

  public void setPARENT2PROCESS(String val)
  {
    this.PARENT2PROCESS = val;
  }

  public void setTARGET2STEP(String val)
  {
    this.TARGET2STEP = val;
  }

  public void setTRIGGER2STEP(String val)
  {
    this.TRIGGER2STEP = val;
  }

  public long getLoadTime()
  {
    // Throws until a positive load time has been recorded.
    if (_loadTime > 0)
    {
      return _loadTime;
    }
    else
    {
      String msg = Msg.def.get(42, "getLoadTime()");
      throw new EpiIllegalArgumentException(msg);
    }
  }

  public boolean setLoadTime(long loadTime)
  {
    // The comparison is strict. From 200, setLoadTime(300) stores 300 and returns true, while a
    // later 300 or 250 returns false.
    if (_loadTime < loadTime)
    {   
      _loadTime = loadTime;
      return true;
    }
    else
    {
      return false; // no data was set
    }
  }

  @Override
  public String getTableName()
  {
    return "TABLE_BPM_ALARM_EDIT";
  }

  @Override
  public String getColumnName(Attribute atr)
  {
    // The column name comes from the translated index, not from the rank itself.
    int rank = checkRank(atr);
    return _cols[rank];
  }

  public int getDependencyOrder()
  {
    return _dependencyOrder;
  }

  /**
   * index is the JDBC column position in the result set and has no relation to the attribute rank.
   */
  public void setAttribute(ResultSet rs, int index, Attribute atr)
    throws SQLException
  {
    int rank = checkRank(atr);
    // Switching on the _cols index means case 5 always fills TRIGGER2STEP, whatever the
    // attribute's rank.
    switch (rank)
    {
      case 0:  
        this.DURATION = rs.getString(index); 
        break;
      case 1:  
        this.ID = rs.getString(index); 
        break;
      case 2:  
        this.OBJID = rs.getString(index); 
        break;
      case 3:  
        this.PARENT2PROCESS = rs.getString(index); 
        break;
      case 4:  
        this.TARGET2STEP = rs.getString(index); 
        break;
      case 5:  
        this.TRIGGER2STEP = rs.getString(index); 
        break;
      default: 
        break;
    }
  }

  public void setParameter(PreparedStatement pstmt, int index, Attribute atr)
    throws SQLException
  {
    int rank = checkRank(atr);
    switch (rank)
    {
      case 0: 
        // Null values are bound with setNull and VARCHAR type instead of setString.
        if (this.DURATION == null)
        { 
          pstmt.setNull(index, Types.VARCHAR); 
        }
        else 
        {
          pstmt.setString(index, this.DURATION);
        }
        
        break;
      case 1: 
        if (this.ID == null)
        { 
          pstmt.setNull(index, Types.VARCHAR); 
        }
        else 
        {
          pstmt.setString(index, this.ID);
        }
        
        break;
      case 2: 
        if (this.OBJID == null)
        { 
          pstmt.setNull(index, Types.VARCHAR); 
        }
        else 
        {
          pstmt.setString(index, this.OBJID);
        }
        
        break;
      case 3: 
        if (this.PARENT2PROCESS == null)
        { 
          pstmt.setNull(index, Types.VARCHAR); 
        }
        else 
        {
          pstmt.setString(index, this.PARENT2PROCESS);
        }
        
        break;
      case 4: 
        if (this.TARGET2STEP == null)
        { 
          pstmt.setNull(index, Types.VARCHAR); 
        }
        else 
        {
          pstmt.setString(index, this.TARGET2STEP);
        }
        
        break;
      case 5: 
        if (this.TRIGGER2STEP == null)
        { 
          pstmt.setNull(index, Types.VARCHAR); 
        }
        else 
        {
          pstmt.setString(index, this.TRIGGER2STEP);
        }
        
        break;
      default: 
        break;
    }
  }

  /**
   * Checks only the field held in memory, which reflects what was set or loaded on this object.
   */
  public boolean isNull(Attribute atr)
  {
    int rank = checkRank(atr);
    switch (rank)
    {
      case 0: return this.DURATION == null;
      case 1: return this.ID == null;
      case 2: return this.OBJID == null;
      case 3: return this.PARENT2PROCESS == null;
      case 4: return this.TARGET2STEP == null;
      case 5: return this.TRIGGER2STEP == null;
      default: return false;
    }
  }

  private int checkRank(Attribute atr)
  {
    int rank = atr.getRank();
    // Out-of-range ranks get an illegal-argument error naming the attribute before _ranks is
    // indexed.
    if (rank < 0 || rank >= _ranks.length)
    {
      String msg = Msg.def.get(42, atr.getName());
      throw new EpiIllegalArgumentException(msg);
    }

    return _ranks[rank];
  }
}
