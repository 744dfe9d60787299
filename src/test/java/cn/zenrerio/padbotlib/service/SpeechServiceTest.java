/*
 * Sends four questions straight to SpeechService's singleton against the running servers and
 * checks each one's service type and answer fields. The questions are weather, recipe, route and
 * small talk. The ask helper fails on a missing result or a nonzero header status, using the
 * question as the message, before it hands back the app part of the response.
 */
package cn.zenrerio.padbotlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.zenrerio.padbotlib.domain.SpeechAnswerResult;
import cn.zenrerio.padbotlib.domain.SpeechAppVo;
import cn.zenrerio.padbotlib.domain.SpeechCookbookVo;
import cn.zenrerio.padbotlib.domain.SpeechWeatherVo;
import cn.zenrerio.padbotphone.AppRunner;

import java.util.List;

/** What the user said is answered by the semantic service in the form the speech screen reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechServiceTest {

    @Test
    public void questionsAreAnsweredByTheirKind() throws Exception {
        AppRunner.servers();

        SpeechAppVo weather = ask("广州明天天气怎么样。");
        assertEquals("weather", weather.getServiceType());
        List<SpeechWeatherVo> days = weather.getSpeechAnswerVo().getSpeechWeatherVoArray();
        // The weather answer covers three days. The spoken text starts with the city, the word for
        // tomorrow and the second day's weather, so index 1 is the day asked about.
        assertEquals(3, days.size());
        assertEquals("广州", days.get(0).getWeatherCity());
        assertTrue(weather.getSpeechContext(), weather.getSpeechContext().startsWith("广州明天" + days.get(1).getWeather()));

        SpeechAppVo cookbook = ask("西红柿炒鸡蛋怎么做");
        assertEquals("cookbook", cookbook.getServiceType());
        SpeechCookbookVo recipe = cookbook.getSpeechAnswerVo().getSpeechCookbookVo();
        assertEquals("西红柿炒鸡蛋", recipe.getName());
        assertTrue(recipe.getIngredient(), recipe.getIngredient().contains("西红柿") && recipe.getIngredient().contains("鸡蛋"));

        SpeechAppVo map = ask("去白云山怎么走");
        assertEquals("map", map.getServiceType());
        assertNotNull(map.getSpeechAnswerVo().getSpeechLocationVo());
        assertTrue(map.getSpeechContext(), map.getSpeechContext().contains("白云山"));

        SpeechAppVo chat = ask("你好呀");
        // A question that fits no other kind falls back to the faq type, whose text reply contains
        // the question's words.
        assertEquals("faq", chat.getServiceType());
        assertTrue(chat.getSpeechAnswerVo().getTextContent(), chat.getSpeechAnswerVo().getTextContent().contains("你好呀"));
    }

    private static SpeechAppVo ask(String question) {
        SpeechAnswerResult result = SpeechService.getInstance().getSpeechResult(question);
        assertNotNull(question, result);
        // Status 0 is the only status the test accepts as answered; any other value stops the test
        // at this question.
        assertEquals(0, result.getSpeechResponseHeaderVo().getStatus());
        return result.getSpeechResponseVo().getAppVo();
    }
}
