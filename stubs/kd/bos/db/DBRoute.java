/* Stand-in for the platform's database route; every route leads to the one in-memory database. */
package kd.bos.db;

public class DBRoute {

    public DBRoute(String routeKey) {
    }
}
