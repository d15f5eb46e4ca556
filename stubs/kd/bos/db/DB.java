/* Stand-in for the platform's database access: SQL on one in-memory H2 database, and increasing ids. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.SqlParameter;

public class DB {

    private static final String URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    public static long genLongId(String name) {
        return IDS.incrementAndGet();
    }

    /**
     * Runs the query with the parameters bound in order. An ARRAY parameter holding a collection
     * matches any of its values: its "= ?" becomes "IN (?, ...)".
     */
    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        StringBuilder expanded = new StringBuilder();
        List<Object> values = new ArrayList<>();
        String[] parts = (sql + " ").split("\\?");
        for (int i = 0; i < parts.length; i++) {
            expanded.append(parts[i]);
            if (i == parts.length - 1) {
                break;
            }
            Object value = params[i].getValue();
            if (params[i].getDbType() == Types.ARRAY && value instanceof Collection) {
                int at = expanded.lastIndexOf("=");
                expanded.setLength(at);
                expanded.append("IN (").append(String.join(", ", Collections.nCopies(((Collection<?>) value).size(), "?"))).append(")");
                values.addAll((Collection<?>) value);
            } else {
                expanded.append("?");
                values.add(value);
            }
        }
        // The route argument plays no part here: every query goes to the one in-memory H2
        // database, while the platform runs it against the database that the route names.
        try (Connection connection = DriverManager.getConnection(URL);
             PreparedStatement statement = prepare(connection, expanded.toString(), values.toArray());
             ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void execute(String sql, Object... params) {
        try (Connection connection = DriverManager.getConnection(URL);
             PreparedStatement statement = prepare(connection, sql, params)) {
            statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
