/*
 * Opens the service chat and waits until the chat client's current user is 1001. Messages go to
 * the account named by Common.SERVICENAME. Clicking the input acts as send: with empty text no
 * conversation exists, and with text one text message from 1001 is added and the input is cleared.
 * After switching to voice, a 1500 ms press on the hold area adds a voice message as the
 * conversation's second message.
 */
package com.evvetra.cloudorder.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evvetra.cloudorder.R;
import com.evvetra.cloudorder.base.Common;
import com.evvetra.cloudorder.business.mine.activity.ServiceActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The service chat sends text and voice messages to the service account. */
public class ServiceChatTest extends StaffTestBase {

    @Test
    public void sendsTextAndVoiceToTheServiceAccount() {
        ServiceActivity act = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        waitFor(() -> "1001".equals(EMClient.getInstance().getCurrentUser()));
        EditText input = act.findViewById(R.id.et_input);
        input.performClick();
        assertNull("an empty input sends nothing", EMClient.getInstance().chatManager().getConversation(Common.SERVICENAME));

        input.setText("你好，请问何时发货？");
        input.performClick();
        // The conversation exists only now, created by the first sent message.
        EMConversation chat = EMClient.getInstance().chatManager().getConversation(Common.SERVICENAME);
        EMMessage text = chat.getLastMessage();
        assertEquals(EMMessage.Type.TXT, text.getType());
        assertEquals("你好，请问何时发货？", text.getContent());
        assertEquals("1001", text.getFrom());
        assertEquals("", input.getText().toString());

        act.findViewById(R.id.icon_keyboard).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_voice).getVisibility());
        View hold = act.findViewById(R.id.ll_message);
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Both events use the same coordinates, so the finger lifts inside the hold area 1500 ms
        // of event time after it went down.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(2, chat.getAllMessages().size());
        assertEquals(EMMessage.Type.VOICE, chat.getLastMessage().getType());
    }
}
