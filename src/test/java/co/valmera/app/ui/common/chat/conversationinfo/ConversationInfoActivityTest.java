/*
 * Launches ConversationInfoActivity with a Conversation parsed from the server's stored record and
 * a participant, then checks the participant list and the replies switch. Turning the switch off
 * must reach the server as turnOffReplyStatus 1. Without the Conversation_Parcel extra, the screen
 * finishes during setup.
 */
package co.valmera.app.ui.common.chat.conversationinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.chat.Conversation;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.gca.R;

public class ConversationInfoActivityTest extends AppTest {

    @Test
    public void theDetailsListBothSidesAndSwitchRepliesOffOnTheServer() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int chat = ChatSeeds.oneToOne(server, me, "Asha Rao", ravi, "Ravi Kumar", null);
        DbParticipant participant = new DbParticipant();
        participant.setUserId(ravi);
        participant.setName("Ravi Kumar");
        // Gson maps the stored JSON record straight onto Conversation, so the screen starts from
        // the same fields the server holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationInfoActivity.class)
                .putExtra("Conversation_Parcel", new Gson().fromJson(server.record("conversations", chat), Conversation.class))
                .putExtra("Participant_Parcel", participant);

        ConversationInfoActivity info = Robolectric.buildActivity(ConversationInfoActivity.class, intent).setup().get();
        // The list has to be measured and laid out before view holders exist to read rows from.
        info.rv_participants.measure(0, 0);
        info.rv_participants.layout(0, 0, 600, 1000);
        assertEquals(2, info.participantsAdapter.getItemCount());
        // The other participant is listed first by name, and the signed-in user is second with You
        // as the detail line.
        assertEquals("Ravi Kumar", ((TextView) info.rv_participants.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("You", ((TextView) info.rv_participants.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_detail)).getText().toString());
        // Replies start switched on, because the seeded conversation has no turnOffReplyStatus
        // field until the switch changes it.
        assertTrue(info.switch_toggle_replies.isChecked());

        // setChecked fires the switch's change listener just as a tap would, so the update is sent
        // without a click.
        info.switch_toggle_replies.setChecked(false);
        // The field appears on the record only after the request completes, so the test polls for
        // it before reading the value.
        waitFor(() -> server.record("conversations", chat).has("turnOffReplyStatus"));
        assertEquals(1, server.record("conversations", chat).get("turnOffReplyStatus").getAsInt());
    }

    @Test
    public void withoutTheConversationTheScreenCloses() {
        session(3, "Asha Rao").commit();
        ConversationInfoActivity info = Robolectric.buildActivity(ConversationInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversationInfoActivity.class)).setup().get();
        // With nothing to show, the screen is already finishing when setup returns, so no wait is
        // needed.
        assertTrue(info.isFinishing());
    }
}
