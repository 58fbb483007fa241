package messages;

import jp.ralrerio.app.R;
import jp.ralrerio.app.SharedApplication;

/**
 * Texts of the streaming screen's fallback dialogs: the failed launch (default title and message)
 * and the render timeout (primary text is the message, secondary text the title).
 */
public class DefaultMessages {
    public static String defaultTitle() {
        return text(R.string.streaming_default_title);
    }

    public static String defaultMessage() {
        return text(R.string.streaming_default_message);
    }

    public static String primaryText() {
        return text(R.string.streaming_render_timeout_message);
    }

    public static String secondaryText() {
        return text(R.string.streaming_render_timeout_title);
    }

    private static String text(int id) {
        return SharedApplication.getInstance().getString(id);
    }
}
