/*
 * Builds SQL that writes the given hash as identity_hash into the row with id 42 of
 * room_master_table.
 */
package app.room.support;

/**
 * Helper for the master table.
 */
@SuppressWarnings("WeakerAccess")
public class MasterTableQuery {

    public static String createInsertQuery(String hash) {
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + hash + "')";
    }
}
