/* Stand-in for Crisp's chat screen (see Crisp): a plain activity. */
package im.crisp.client;

import android.app.Activity;

public class ChatActivity extends Activity {
}
