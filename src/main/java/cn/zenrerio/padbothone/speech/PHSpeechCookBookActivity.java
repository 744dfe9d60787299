/*
 * Shows a recipe received in the launching intent's "cookbook" extra as a page built locally in a
 * WebView. onCreate reads the parcelable and, if it is present, hands it to buildHtml. buildHtml
 * passes each text field through toHtml and stacks the name, an optional image, the ingredients
 * and the steps.
 */
package cn.zenrerio.padbothone.speech;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import cn.zenrerio.padbotlib.domain.SpeechCookbookVo;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.zenrerio.module.padbot.R;

/**
 * 菜谱详情: 语音问答得到的菜谱, 显示菜名、图片、用料和做法
 */
public class PHSpeechCookBookActivity extends PHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; Android rejects window features that are requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speech_cook_book);

		SpeechCookbookVo cookbookVo = getIntent().getParcelableExtra("cookbook");
		WebView webView = (WebView) findViewById(R.id.speech_cook_book_web_view);
		// If the extra is missing, the WebView stays empty and no message is shown.
		if (cookbookVo != null) {
			webView.loadDataWithBaseURL(null, buildHtml(cookbookVo), "text/html", "utf-8", null);
		}
	}

	private String buildHtml(SpeechCookbookVo cookbookVo) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>");
		html.append("<h2>").append(toHtml(cookbookVo.getName())).append("</h2>");
		// The img tag is left out when the URL is null or empty, so a recipe without a picture
		// shows no broken image.
		if (!TextUtils.isEmpty(cookbookVo.getImageUrl())) {
			html.append("<img style=\"max-width:100%\" src=\"").append(TextUtils.htmlEncode(cookbookVo.getImageUrl())).append("\"/>");
		}
		html.append("<p>").append(toHtml(cookbookVo.getIngredient())).append("</p>");
		html.append("<p>").append(toHtml(cookbookVo.getSteps())).append("</p>");
		html.append("</body></html>");
		return html.toString();
	}

	private String toHtml(String text) {
		if (text == null) {
			return "";
		}
		// Markup characters are escaped first and newlines are replaced afterwards. For example,
		// "a<b\nc" becomes "a&lt;b<br/>c". In the opposite order the inserted <br/> would itself
		// be escaped and show up as visible text. A null field gives an empty string.
		return TextUtils.htmlEncode(text).replace("\n", "<br/>");
	}
}
