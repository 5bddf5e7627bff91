package ixmetec.chronicbrowser.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageHandlerHelper {

    private MessageHandlerHelper() {
    }

    /**
     * Sends the text to the handler as a message whose data holds it under the key.
     */
    public static void sendMessagetoHandler(Handler handler, String text, String key) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(key, text);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
