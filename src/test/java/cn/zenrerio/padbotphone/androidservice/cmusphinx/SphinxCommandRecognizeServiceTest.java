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

/** J15 commands: spoken robot commands become the command codes of the commands asset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SphinxCommandRecognizeServiceTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        System.clearProperty("padbot.speech.input");
        Locale.setDefault(locale);
    }

    @Test
    public void spokenCommandsBecomeCodes() throws Exception {
        File input = File.createTempFile("sphinx-input", ".txt");
        input.deleteOnExit();
        Files.write(input.toPath(), "前进\n请一直向左\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("padbot.speech.input", input.getPath());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);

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

            public void speechRegcognizeError(String error) {
                codes.add("error " + error);
            }

            public void buildGrammarSuccesss() {
            }

            public void buildGrammarError(String error) {
            }
        });
        service.init();

        service.startRecognize(false);
        AppRunner.await(() -> codes.size() == 1, 5000);
        service.startRecognize(false);
        AppRunner.await(() -> codes.size() == 2, 5000);
        service.onDestroy();

        assertEquals("[1001, 1008]", codes.toString());
    }
}
