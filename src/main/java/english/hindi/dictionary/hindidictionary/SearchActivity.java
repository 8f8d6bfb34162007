/*
 * Shows the dictionary entry for a word passed in the launching intent, records the lookup in a
 * capped history table and reads the word aloud on request. onCreate opens the database through
 * fetchData, logs the search in history, then chains queries on tblen, tblrel and tblmeans to
 * append the pronunciation and each meaning to one text view. The speech engine is created in
 * onCreate and reports back through onInit. Both the database helper and the speech engine are
 * released in onDestroy.
 */
package english.hindi.dictionary.hindidictionary;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends  AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private ImageButton buttonSpeak;


    private static long back_pressed;
    private TextView wordMeaning;
    /**
     * Assigned only in fetchData, so fetchData must run before any query, and onDestroy relies on
     * it having run.
     */
    DatabaseHelper db;
    Fragment fragment = null;
    int count;
    /**
     * Reused for every history insert; all three keys are overwritten each time, so no value from
     * an earlier insert leaks into the next one.
     */
    ContentValues values = new ContentValues();
    String row_id = null;
    String wordstring;
    ArrayList<String> deftts = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_search);

        Intent intent = getIntent();
        // The word to look up comes from the intent extra "string", and the activity expects that
        // extra to be present.
        wordstring = intent.getExtras().getString("string");

        TextView word = findViewById(R.id.word);
        this.wordMeaning = findViewById(R.id.dictionary);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Passing this activity as the listener means onInit is called once the engine is ready,
        // and the result there decides whether the speak button is enabled.
        tts = new TextToSpeech(this, this);

        buttonSpeak= findViewById(R.id.imageButton);

        buttonSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakOut();
            }
        });





        word.setText(wordstring);

        // fetchData creates and opens the helper, so it has to come before the getReadableDatabase
        // call below.
        fetchData();

        SQLiteDatabase sd = db.getReadableDatabase();
        SQLiteDatabase wd = db.getWritableDatabase();

        // Getting Words and Meanings to be Displayed on Search Activity
        String statement = "SELECT * FROM tblen WHERE enword= '" + wordstring.replace("'", "''") + "'";
        String history = "SELECT * FROM history";

        Cursor cursorhist = sd.rawQuery(history, null);


        // Starting at 1 makes count equal the number of history rows plus one, which is also the
        // next _id while history holds fewer than 30 rows.
        count = 1;


        // Saving Searched Words to History Table

        while (cursorhist.moveToNext()) {
            // Only the first row returned is kept; it is the entry evicted once history is full.
            if (count == 1)
                row_id = cursorhist.getString(cursorhist.getColumnIndex("_id"));
            count++;
        }
        cursorhist.close();
        if (count == 1) {
            values.put("_id", 1);
            // The history row keeps the full lookup statement alongside the searched word.
            values.put("code", statement);
            values.put("string", wordstring);
            wd.insert("history", null, values);

        } else if (count < 31) {
            // With 5 rows stored, count is 6, so the new entry gets _id 6.
            values.put("_id", count);
            values.put("code", statement);
            values.put("string", wordstring);
            wd.insert("history", null, values);
        } else {
            // History is full: drop the oldest entry and append the new one after the last id
            String query = "DELETE FROM history WHERE _id= '" + row_id + "'";
            wd.execSQL(query);
            // Example: rows with _id 1 to 30 give count 31 and row_id 1. Row 1 is deleted and the
            // new row gets _id 1 + 30 = 31. The next overflow evicts 2 and inserts 32, so 30 rows
            // with rising ids remain when the cursor returns them in id order.
            values.put("_id", Integer.parseInt(row_id) + (count - 1));
            values.put("code", statement);
            values.put("string", wordstring);
            wd.insert("history", null, values);
        }
        Cursor cursor = sd.rawQuery(statement, null);
        // A word that isn't in the dictionary shows no meanings.
        if (!cursor.moveToNext()) {
            cursor.close();
            return;
        }
        // SrNo links the headword to its meanings in tblrel, and enpronounce is shown first in
        // bold italic blue.
        String id = cursor.getString(cursor.getColumnIndex("SrNo"));
        String hindiprn = cursor.getString(cursor.getColumnIndex("enpronounce"));
        cursor.close();

        String definition = "SELECT * FROM tblrel WHERE SrNo LIKE '" + id + "'";
        Cursor cursor1 = sd.rawQuery(definition, null);

        SpannableString spannable = new SpannableString(hindiprn);
        spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spannable.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3c72c8")), 0, hindiprn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.wordMeaning.append(spannable);


        int i = 1;
        // Each tblrel row names one wordid. The first tblmeans row for it supplies the part of
        // speech, the English meaning and the Hindi meaning, appended as "- [type] english"
        // followed by the Hindi text in bold italic.
        while (cursor1.moveToNext()) {
            String tmp = cursor1.getString(cursor1.getColumnIndex("wordid"));
            String table_mean = "SELECT * FROM tblmeans WHERE wordid= '" + tmp + "'";
            Cursor cursor2 = sd.rawQuery(table_mean, null);
            cursor2.moveToNext();
            String wdtype = cursor2.getString(cursor2.getColumnIndex("wdtype"));
            String enmean = cursor2.getString(cursor2.getColumnIndex("enmeans"));
            String hmean = cursor2.getString(cursor2.getColumnIndex("hnmeans"));
            cursor2.close();

            this.wordMeaning.append("\n\n- [" + wdtype + "]");
            this.wordMeaning.append(" " + enmean + "\n\n");
            SpannableString spannable3 = new SpannableString(hmean);
            spannable3.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spannable3.length(), 0);
            this.wordMeaning.append(spannable3);

            i++;
        }
        cursor1.close();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Choosing the settings item exits the app: the task goes to the background and the
            // process is killed rather than the activity finishing.
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        db.close();
        super.onDestroy();
    }


    @Override
    public void onInit(int status) {

        // The speak button is enabled only when the engine started and US English voice data is
        // available; otherwise only a log line is written.
        if (status == TextToSpeech.SUCCESS) {

            int result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            } else {
                buttonSpeak.setEnabled(true);
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    private void speakOut() {
        // QUEUE_FLUSH drops any speech still playing, so repeated taps restart the word.
        tts.speak(wordstring, TextToSpeech.QUEUE_FLUSH, null);
    }

    private void speakOut2() {
        String data =deftts.toString();

        data = data.replace("[", "");
        data = data.replace("]", "");
        data = data.replace("-", "to");
        tts.speak(data, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void fetchData(){

        db = new DatabaseHelper(this);
        // Failures while creating or opening the database are only printed, and onCreate still
        // goes on to query through the helper.
        try {

            db.createDataBase();
            db.openDataBase();

        } catch (Exception sqle) {

            sqle.printStackTrace();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.key, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The toast appears, but the super call still leaves the activity on this first press.
        Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        super.onBackPressed();
    }

}
