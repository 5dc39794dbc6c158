/*
 * Opens or creates one SQLite database per skin, with the file name fixed by the constructors.
 * Each helper decides once, when it is built, whether the file was missing. onCreate then fills a
 * missing file by running the bundled "<skin>.sql" one statement at a time. The schema version is
 * always 1, so onUpgrade has nothing to run.
 */
package com.obvavia.renegaderaces.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvavia.renegaderaces.util.FileUtils;
import com.obvavia.renegaderaces.util.LogUtils;

import java.io.IOException;

/**
 * Opens a skin's database: "<skin>.sqlite", or "<skin>_<version>.sqlite" for a downloaded version
 * of the client's. A file that does not exist yet is created from the SQL text in the assets,
 * "<skin>.sql", when there is one.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = LogUtils.makeLogTag(DBHelper.class);

	private final Context mContext;
	private final String mSkin;
	private final String mDBName;
	private final boolean mIsNew;

	public DBHelper(Context context, String skin) {
		// -100 marks "no version". The three-argument constructor maps it back to the plain
		// "<skin>.sqlite" name, so passing -100 there gives the same file.
		this(context, skin, -100);
	}

	public DBHelper(Context context, String skin, int version) {
		this(context, skin, version == -100 ? skin + ".sqlite" : skin + "_" + version + ".sqlite");
	}

	private DBHelper(Context context, String skin, String name) {
		// The version is fixed at 1, so SQLiteOpenHelper only ever calls onCreate, and only for a
		// file whose stored version is 0.
		super(context, name, null, 1);
		mContext = context;
		mSkin = skin;
		mDBName = name;
		// Checked before anything opens the database, because the first
		// getWritableDatabase/getReadableDatabase creates the file and the answer would then
		// always be "exists".
		mIsNew = !context.getDatabasePath(name).exists();
	}

	public String getDBName() {
		return mDBName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate also runs for an existing file whose stored version is 0. This guard keeps the
		// bundled SQL out of such a file.
		if (!mIsNew)
			return;
		try {
			String sql = FileUtils.readStream(mContext.getAssets().open(mSkin + ".sql"));
			// A statement ends at a semicolon followed by optional whitespace and a newline, so
			// semicolons inside a line stay in the statement. For example, "CREATE TABLE
			// a(x);\nINSERT INTO a VALUES(1);\n" gives two statements. Blank pieces are skipped
			// below.
			for (String statement : sql.split(";\\s*\n")) {
				if (statement.trim().length() > 0)
					db.execSQL(statement);
			}
		} catch (IOException e) {
			// A skin without a .sql asset keeps an empty database. The file now exists, so later
			// helpers will not try again.
			LogUtils.LOGW(TAG, "No bundled content for " + mSkin);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
