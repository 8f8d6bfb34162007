package english.hindi.dictionary.hindidictionary;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the search screen under Robolectric, the host here, with the word given as -Dword, and prints
// what it shows. Not part of the default test run: mvn test -Dtest=Start -Dword=water
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SearchActivity activity = SearchActivityTest.launch(System.getProperty("word")).get();
        for (int id : new int[] {R.id.word, R.id.dictionary, R.id.adView})
            System.out.println(((TextView) activity.findViewById(id)).getText());
    }
}
