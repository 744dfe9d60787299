/*
 * Runs the speech screen end to end under Robolectric. The spoken lines come from a temporary file
 * named by a system property, and the speech service is built directly and handed to the
 * activity's bind request. The tests then search the chat list's rows for the answers. waitFor
 * advances the main looper's clock in steps so the speech engine's timed work runs, and find lays
 * the list out before searching. The second test checks that the talk button and a full teardown
 * still work when binding the service fails.
 */
package cn.zenrerio.padbothone.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.zenrerio.padbotlib.domain.SpeechCookbookVo;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.androidservice.SpeechAwakeAndRecognitionService;

import com.zenrerio.module.padbot.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

/** The speech screen hears what is said, shows the semantic service's answer, and opens a recipe and a navigation. */
@RunWith(RobolectricTestRunner.class)
public class PHSpeechRecognizeActivityTest {

    @After
    public void tearDown() {
        // The property is global to the JVM, so it is removed after each test; without this, a
        // later test that opens the speech screen would read the same file again.
        System.clearProperty("padbot.speech.input");
    }

    @Test
    public void spokenQuestionsAreAnsweredAndOpenRecipeAndNavigation() throws Exception {
        AppRunner.servers();
        // Each line of this file is one utterance, heard in order, so the order of lines below
        // sets the order of rows in the chat list.
        File input = File.createTempFile("speech-input", ".txt");
        input.deleteOnExit();
        // a robot command first: it drives the robot and is not asked of the semantic service
        Files.write(input.toPath(), "前进。\n西红柿炒鸡蛋怎么做。\n广州天气怎么样。\n去白云山怎么走。\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("padbot.speech.input", input.getPath());

        // Android binds the screen to its speech service: here the test plays that part
        Intent bind = new Intent(AppRunner.app(), SpeechAwakeAndRecognitionService.class);
        // Calling create() and then onBind gives the real binder, and registering it for this
        // intent makes the activity's bindService call connect to this very instance.
        SpeechAwakeAndRecognitionService service = Robolectric.buildService(SpeechAwakeAndRecognitionService.class, bind).create().get();
        shadowOf(AppRunner.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(AppRunner.app(), SpeechAwakeAndRecognitionService.class), service.onBind(bind));

        Activity speech = Robolectric.buildActivity(PHSpeechRecognizeActivity.class, new Intent()).setup().get();
        ListView list = (ListView) speech.findViewById(R.id.speech_chat_list_view);

        // At most 20000 ms of looper time, in 100 ms steps, which is 200 polls; on timeout waitFor
        // returns null and the assertNotNull below reports the failure.
        TextView recipeTitle = waitFor(() -> (TextView) find(list, R.id.cookbook_title_text_view), 20000);
        assertNotNull("the recipe answer is shown", recipeTitle);
        assertEquals("为您找到西红柿炒鸡蛋的做法", recipeTitle.getText().toString());
        // Two rows are expected: the asked recipe question and its answer. The robot command
        // before it adds no row.
        assertEquals("the command is not asked, the question is", 2, list.getAdapter().getCount());
        // find returns the first shown match, so this is the row of the first question asked.
        TextView asked = (TextView) find(list, R.id.ask_content_text_view);
        assertEquals("西红柿炒鸡蛋怎么做。", asked.getText().toString());

        // after the answer has been spoken the screen listens again and hears the weather and the way to a place
        TextView navigate = waitFor(() -> (TextView) find(list, R.id.start_map_navigation_text_view), 20000);
        assertNotNull("the map answer is shown", navigate);
        assertTrue(((TextView) find(list, R.id.map_title_text_view)).getText().toString().contains("白云山"));
        assertNotNull("the weather answer is shown", find(list, R.id.weather_city_name_text_view));

        // the earlier recipe's picture still opens that recipe
        ((View) find(list, R.id.cookbook_image_view)).performClick();
        // Clicking the picture only records the start intent; the recipe screen is then built from
        // that intent by hand.
        Intent recipeIntent = shadowOf(speech).getNextStartedActivity();
        assertEquals(PHSpeechCookBookActivity.class.getName(), recipeIntent.getComponent().getClassName());
        SpeechCookbookVo recipe = recipeIntent.getParcelableExtra("cookbook");
        assertEquals("西红柿炒鸡蛋", recipe.getName());
        Activity cookbook = Robolectric.buildActivity(PHSpeechCookBookActivity.class, recipeIntent).setup().get();
        // The recipe screen fills its WebView through loadDataWithBaseURL, which the shadow
        // records, so the page text can be checked against the recipe's steps.
        String page = shadowOf((WebView) cookbook.findViewById(R.id.speech_cook_book_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("西红柿炒鸡蛋") && page.contains(recipe.getSteps()));

        navigate.performClick();
        // The route is found in the background. Until the screen finishes, the supplier returns
        // null and waiting goes on; once it is finishing, AppRunner.next opens the activity it
        // started last.
        Activity navigation = waitFor(() -> speech.isFinishing() ? AppRunner.next(speech) : null, 5000);
        assertNotNull("the route is calculated and navigation opens", navigation);
        assertEquals(PHSpeechMapNavigationActivity.class, navigation.getClass());
    }

    @Test
    public void talkButtonAndLeavingBeforeTheSpeechServiceConnects() throws Exception {
        AppRunner.servers();
        // the speech service has not connected yet
        shadowOf(AppRunner.app()).declareComponentUnbindable(
                new ComponentName(AppRunner.app(), SpeechAwakeAndRecognitionService.class));

        // setup() runs create, start and resume; binding has already been refused, so the screen
        // starts with no service connected.
        ActivityController<PHSpeechRecognizeActivity> controller = Robolectric.buildActivity(PHSpeechRecognizeActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.speech_chat_image_button).performClick();
        // The teardown must not depend on a connection that never came; reaching isDestroyed means
        // no lifecycle step threw.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    /** Lets the main looper's clock run (the speech engine's timings) until the value is there. */
    private static <T> T waitFor(Supplier<T> value, long millis) {
        // idleFor moves the simulated clock forward, so timed callbacks run without real waiting;
        // the value is checked after each 100 ms step.
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.get();
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The first shown view with this id in the list's rows. */
    private static View find(ListView list, int id) {
        // A ListView creates its child rows only during layout, and the 100000 px height is tall
        // enough for every row to be laid out. As a result, getChildCount covers the whole chat
        // and not just one screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(id);
            // A row may contain a view with this id that is not visible; isShown skips it, so only
            // a displayed view is returned.
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }
}
