/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the view of a transaction's connection that callers get. */
package mellano.epi.datamanager.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * A view of a connection whose transaction belongs to someone else: close(), commit(),
 * rollback() and setAutoCommit() do nothing; everything else goes to the connection.
 */
public final class TransactionConnection implements InvocationHandler {

    private final Connection con;

    private TransactionConnection(Connection con) {
        this.con = con;
    }

    public static Connection nonClosing(Connection con) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] { Connection.class }, new TransactionConnection(con));
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String n = m.getName();
        if ((n.equals("close") || n.equals("commit") || n.equals("rollback") || n.equals("setAutoCommit"))
                && (args == null || args.length <= 1) && m.getReturnType() == void.class) {
            return null;
        }
        if (n.equals("equals") && args != null && args.length == 1) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (n.equals("hashCode") && args == null) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        try {
            return m.invoke(con, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
