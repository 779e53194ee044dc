package garmevo.infogeonlib.DatabaseHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local copy of the server's data and the pending uploads (the outbox).
 * The whole schema stands in {@link #SCHEMA}.
 */
public class InfogeonDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "infogeon.db";
    private static final int DATABASE_VERSION = 1;

    private static final String[] SCHEMA = {
            // ==== tables: forms, reports, drafts, groups, content, pins, leads (areas B.1-B.12) ====
            // ==== tables: accounts, pending uploads, pulse check, quiz, notifications, alerts, chat, leaderboard, rewards, taxonomy, codes (areas B.13-B.25) ====
    };

    public InfogeonDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SCHEMA) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version so far
    }

    // ==== methods: areas B.1-B.12 ====

    // ==== methods: areas B.13-B.25 ====
}
