/*
 * Follows the path from a group's chat window to its details screen and renames the group there.
 * The fifth option of the options sheet starts CreateGroupActivity with PARAM_UI_TYPE 2. That
 * intent is replayed to build the screen, which loads the group's participants and heading. The
 * edit button toggles: the first click opens the name field, and the second saves the name to the
 * server and shows it as the title.
 */
package co.valmera.app.ui.common.chatV2.createGroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.gca.R;

public class CreateGroupActivityTest extends AppTest {

    @Test
    public void theGroupsAdminSeesItsParticipantsFromTheChatAndRenamesIt() {
        session(3, "Asha Rao").commit();
        int me = ChatSeeds.me(), ravi = ChatSeeds.user(server, "Ravi Kumar", 1);
        int group = ChatSeeds.group(server, "Physics doubts", 1, me, ravi);
        DbParticipant participant = new DbParticipant();
        participant.setName("Physics doubts");
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatWindowActivity.class).putExtra("PARAM_CONVERSATION_ID", group).putExtra("Participant_Parcel", participant)).setup().get();
        // The options sheet exists only after the window has loaded, so the test waits for it
        // before opening it.
        waitFor(() -> window.optionsSheet != null);
        window.onChatInfoClicked();
        window.optionsSheet.findViewById(R.id.tv_option_5).performClick();
        // The started intent is captured and replayed below, so the screen receives exactly the
        // extras the window set.
        Intent info = shadowOf(window).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(2, info.getIntExtra("PARAM_UI_TYPE", 0));

        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, info).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_participants);
        // The participant list fills asynchronously. Two rows means the signed-in admin and the
        // one member were both loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The heading reports the same count, Participants (2).
        assertEquals("Participants (2)", ((TextView) screen.findViewById(R.id.tv_participants_group)).getText().toString());
        TextView edit = screen.findViewById(R.id.tv_edit);
        edit.performClick();
        ((EditText) screen.findViewById(R.id.et_grp_name)).setText("Physics XI doubts");
        // Lets the text change settle before the second click reads the name field.
        waitFor(() -> true);
        edit.performClick();
        waitFor(() -> "Physics XI doubts".equals(((TextView) screen.findViewById(R.id.tv_title_name)).getText().toString()));
        // The server's conversationName must change as well, not only the title shown on screen.
        assertEquals("Physics XI doubts", server.record("conversations", group).get("conversationName").getAsString());
    }
}
