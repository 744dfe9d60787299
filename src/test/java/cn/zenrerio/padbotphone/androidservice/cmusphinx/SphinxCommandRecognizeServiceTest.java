/*
 * Feeds typed text to the speech recognition service in place of a microphone and collects the
 * codes it reports. Each test writes its utterances to a temporary file, points the
 * padbot.speech.input property at it and sets the default locale. It then runs the service under
 * Robolectric, asking for recognition once per line. Errors are recorded as "error ..." entries,
 * so a failure shows up in the compared list.
 */
package cn.zenrerio.padbotphone.androidservice.cmusphinx;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.zenrerio.padbotphone.AppRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Spoken robot commands become the command codes of the commands asset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SphinxCommandRecognizeServiceTest {

    /**
     * Captured at construction so tearDown can restore the JVM-wide default locale that hear
     * changes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Clears the input path so a later test does not read this test's temporary file.
        System.clearProperty("padbot.speech.input");
        Locale.setDefault(locale);
    }

    @Test
    public void spokenCommandsBecomeCodes() throws Exception {
        // Two lines and a count of 2 give two recognition rounds, each expected to report one
        // code, in the order spoken.
        assertEquals("[1001, 1008]", hear("前进\n请一直向左\n", Locale.SIMPLIFIED_CHINESE, 2).toString());
    }

    @Test
    public void otherDeviceLanguagesHearTheEnglishCommands() throws Exception {
        assertEquals("[1001]", hear("forward\n", Locale.GERMANY, 1).toString());
    }

    /**
     * Returns every callback result in arrival order, error entries included.
     */
    private List<String> hear(String said, Locale deviceLocale, int count) throws Exception {
        File input = File.createTempFile("sphinx-input", ".txt");
        input.deleteOnExit();
        Files.write(input.toPath(), said.getBytes(StandardCharsets.UTF_8));
        System.setProperty("padbot.speech.input", input.getPath());
        Locale.setDefault(deviceLocale);

        SphinxCommandRecognizeService service = Robolectric.buildService(SphinxCommandRecognizeService.class).create().get();
        final List<String> codes = new ArrayList<String>();
        service.setHandleSpeechRecognizeInterface(new SphinxCommandRecognizeService.IHandleSpeechRecognizeInterface() {
            public void speechRegcognizeStart() {
            }

            public void speechRegcognizSuccess(String result) {
                codes.add(result);
            }

            public void speechRegcognizeEnd() {
            }

            // Errors are added to the same list, so they also satisfy the wait below and end up in
            // the asserted string.
            public void speechRegcognizeError(String error) {
                codes.add("error " + error);
            }

            public void buildGrammarSuccesss() {
            }

            public void buildGrammarError(String error) {
                codes.add("error " + error);
            }
        });
        // The listener is set before init, so any callback made during init already reaches the
        // list.
        service.init();

        // Round i waits until at least i results exist, so each utterance finishes before the next
        // start: with count 2, the first waits for size 1 and the second for size 2.
        for (int i = 1; i <= count; i++) {
            service.startRecognize(false);
            final int heard = i;
            AppRunner.await(() -> codes.size() >= heard, 5000);
        }
        service.onDestroy();
        return codes;
    }
}
