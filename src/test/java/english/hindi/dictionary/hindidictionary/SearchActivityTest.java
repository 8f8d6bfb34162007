/*
 * Robolectric tests that start the search screen with a word in the "string" extra and check what
 * it shows, the history rows it writes, its text-to-speech button, its exit menu item and its back
 * handling. Each test starts screens through launch. The history test runs several launches
 * against one database, so the rows from earlier launches are still there for later ones.
 */
package english.hindi.dictionary.hindidictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageButton;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Builds the intent with the word and drives the activity through setup, so callers get a
     * screen that is already shown; Start reuses this helper.
     */
    static ActivityController<SearchActivity> launch(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("string", word);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    @Test
    public void showsPronunciationThenEachSense() {
        SearchActivity activity = launch("water").get();
        assertEquals("water", ((TextView) activity.findViewById(R.id.word)).getText().toString());
        Spanned meaning = (Spanned) ((TextView) activity.findViewById(R.id.dictionary)).getText();
        // The expected text is the pronunciation, then, for each sense, a "- [part of speech]
        // definition" line and its Hindi word, with every part separated by a blank line.
        assertEquals("वॉटर\n\n- [noun] the clear liquid that falls as rain and fills rivers and seas\n\nपानी"
                + "\n\n- [verb] to pour water on plants or land\n\nसींचना", meaning.toString());
        ForegroundColorSpan blue = meaning.getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#3c72c8"), blue.getForegroundColor());
        // The blue span runs from 0 to 4, the length of the four-character pronunciation, so it
        // colours only that.
        assertEquals(4, meaning.getSpanEnd(blue));
        List<String> boldItalic = new ArrayList<>();
        // Every StyleSpan must be bold italic, and the text under them, in span order, must be the
        // pronunciation followed by each Hindi word, never an English definition.
        for (StyleSpan span : meaning.getSpans(0, meaning.length(), StyleSpan.class)) {
            assertEquals(Typeface.BOLD_ITALIC, span.getStyle());
            boldItalic.add(meaning.subSequence(meaning.getSpanStart(span), meaning.getSpanEnd(span)).toString());
        }
        assertEquals(List.of("वॉटर", "पानी", "सींचना"), boldItalic);

        // A word containing an apostrophe must still find its entry.
        TextView clock = launch("o'clock").get().findViewById(R.id.dictionary);
        assertEquals("ओक्लॉक\n\n- [adverb] used after a number to tell the hour\n\nबजे", clock.getText().toString());

        TextView missing = launch("waters").get().findViewById(R.id.dictionary);
        // "waters" has no entry of its own, so the meaning view is left empty rather than falling
        // back to "water".
        assertEquals("", missing.getText().toString());
    }

    @Test
    public void historyKeepsTheLatestThirtySearches() {
        launch("water");
        // The db field is the activity's open helper, reused here to insert rows and read the
        // table directly.
        SQLiteDatabase db = launch("book").get().db.getWritableDatabase();
        // Fills ids 3 to 29, 27 rows, after "water" (id 1) and "book" (id 2), for 29 in all.
        for (int id = 3; id < 30; id++)
            db.execSQL("INSERT INTO history VALUES (?, ?, ?)", new Object[] {id, "", "w" + id});
        launch("o'clock");
        launch("water");
        Cursor history = db.rawQuery("SELECT * FROM history", null);
        // "o'clock" makes row 30, and the repeat of "water" adds row 31 instead of reusing id 1,
        // and row 1 is dropped, so the count stays at 30.
        assertEquals(30, history.getCount());
        history.moveToFirst();
        assertEquals(2, history.getInt(0));
        // The second column holds the query text that was run for that search.
        assertEquals("SELECT * FROM tblen WHERE enword= 'book'", history.getString(1));
        assertEquals("book", history.getString(2));
        history.moveToLast();
        assertEquals(31, history.getInt(0));
        assertEquals("water", history.getString(2));
        history.moveToPrevious();
        assertEquals(30, history.getInt(0));
        assertEquals("o'clock", history.getString(2));
    }

    @Test
    public void speaksTheWordOnceUsEnglishIsSet() {
        ActivityController<SearchActivity> controller = launch("water");
        ImageButton button = controller.get().findViewById(R.id.imageButton);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // US English must be available before onInit runs, or the init is treated as an
        // unsupported language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Disabling the button first proves that a successful onInit is what enables it.
        button.setEnabled(false);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(button.isEnabled());
        assertTrue(button.performClick());
        assertEquals("water", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        controller.pause().stop().destroy();
        assertTrue(tts.isStopped());
        assertTrue(tts.isShutdown());
    }

    @Test
    public void speakButtonStaysDisabledWithoutUsEnglishOrEngine() {
        // No language is registered as available, so even a SUCCESS init must leave the button
        // off.
        ImageButton button = launch("water").get().findViewById(R.id.imageButton);
        TextToSpeech.OnInitListener engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener();
        button.setEnabled(false);
        engine.onInit(TextToSpeech.SUCCESS);
        engine.onInit(TextToSpeech.ERROR);
        assertFalse(button.isEnabled());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTS"))
            logged.add(item.msg);
        // Both messages are compared exactly as they are logged, one for the unsupported language
        // and one for the failed init.
        assertEquals(List.of("This Language is not supported", "Initilization Failed!"), logged);
    }

    @Test
    public void settingsItemEndsTheAppProcess() {
        SearchActivity activity = launch("water").get();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Exit app", menu.findItem(R.id.action_settings).getTitle());
        // Turns System.exit into an exception, so the test JVM survives and the exit status can be
        // checked. The empty checkPermission lets every other action through, including removing
        // this manager again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Besides exiting with status 1, the item kills the app's own process, which the shadow
        // records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backShowsToastAndCloses() {
        SearchActivity activity = launch("water").get();
        // A single back press both shows the toast and finishes the activity.
        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
