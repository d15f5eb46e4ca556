/* Stand-in for the platform's id generator. */
package kd.bos.id;

import kd.bos.db.DB;

public class ID {

    public static long genLongId() {
        return DB.genLongId("");
    }
}
