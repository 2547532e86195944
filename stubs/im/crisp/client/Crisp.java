/* Stand-in for the Crisp chat SDK, a chat service that can't be had here: it keeps what the app
 * gives it for the chat session and logs it under the tag "Crisp". */
package im.crisp.client;

import android.content.Context;
import android.util.Log;

import im.crisp.client.data.SessionEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything given here stays in static fields and the log, and nothing reaches Crisp's service,
 * unlike the real SDK, which sends the user and session data there.
 */
public final class Crisp {
    private static final String TAG = "Crisp";
    private static final Map<String, String> user = new LinkedHashMap<>();
    private static final Map<String, String> sessionStrings = new LinkedHashMap<>();
    private static final List<SessionEvent> sessionEvents = new ArrayList<>();
    private static String websiteId;
    private static String tokenId;

    private Crisp() {
    }

    public static synchronized void configure(Context context, String websiteId) {
        Crisp.websiteId = websiteId;
        Log.i(TAG, "website " + websiteId);
    }

    public static synchronized void setTokenID(Context context, String tokenId) {
        Crisp.tokenId = tokenId;
        Log.i(TAG, "token " + tokenId);
    }

    public static void setUserNickname(String nickname) {
        setUser("nickname", nickname);
    }

    public static void setUserAvatar(String avatar) {
        setUser("avatar", avatar);
    }

    public static void setUserEmail(String email) {
        setUser("email", email);
    }

    private static synchronized void setUser(String field, String value) {
        user.put(field, value);
        Log.i(TAG, "user " + field + " " + value);
    }

    public static synchronized void setSessionString(String key, String value) {
        sessionStrings.put(key, value);
        Log.i(TAG, "session " + key + " " + value);
    }

    public static synchronized void pushSessionEvent(SessionEvent event) {
        sessionEvents.add(event);
        Log.i(TAG, "event " + event.getName() + " " + event.getColor());
    }

    public static synchronized void resetChatSession(Context context) {
        tokenId = null;
        user.clear();
        sessionStrings.clear();
        sessionEvents.clear();
        Log.i(TAG, "session reset");
    }
}
