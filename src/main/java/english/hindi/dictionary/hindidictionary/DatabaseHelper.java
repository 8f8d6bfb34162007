package english.hindi.dictionary.hindidictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

// Opens the dictionary database that ships in the app's assets; the search history is kept in it.
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dictionary.db";
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    // Copies the shipped database into place on first use only, so that the history outlives a launch.
    public void createDataBase() throws IOException {
        File file = context.getDatabasePath(DB_NAME);
        if (file.exists())
            return;
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_NAME)) {
            Files.copy(in, file.toPath());
        }
    }

    public void openDataBase() {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
