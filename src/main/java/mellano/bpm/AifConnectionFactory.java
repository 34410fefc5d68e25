package mellano.bpm;

import com.mellano.aif.repository.ConnectionFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Adapts DbUtil connections to the ConnectionFactory interface of the repository.
 */
public class AifConnectionFactory implements ConnectionFactory 
{
    
   /**
    * Gets a database connection.
    * @return A database connection
    * @exception SQLException Thrown if a database access error occurs
    */
   public Connection getDbConnection() throws SQLException 
   {
       return DbUtil.getConnection();
   }
   
   /**
    * Release the database connection.
    * @param connection The database connection to release
    * @exception SQLException Thrown if a database access error occurs
    */
   public void releaseDbConnection(Connection connection)throws SQLException
   {
       // Null statement and result set are passed, so only the connection is released.
       DbUtil.closeDbResources(connection, null, null);
   }
}
