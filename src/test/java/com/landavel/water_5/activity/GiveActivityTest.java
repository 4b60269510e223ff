/*
 * Robolectric tests of the screen that posts a summary for a record. Each test resets TestServer
 * and then builds GiveActivity through its full lifecycle with the extras UserId 3 and RecordId 7.
 * A test types into give_content, taps give_sub, and then checks three things: the form that
 * reaches checkRecord/endCheckRecord_allow, the latest toast, and whether the activity is
 * finishing.
 */
package com.landavel.water_5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.landavel.water_5.R;
import com.landavel.water_5.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GiveActivityTest {
    private GiveActivity give;

    @Before
    public void setUp() throws InterruptedException {
        TestServer.reset();
        // Record 7 set here is the value the posted form's recordId must echo as the text "7".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiveActivity.class)
                .putExtra("UserId", 3).putExtra("RecordId", 7);
        give = Robolectric.buildActivity(GiveActivity.class, intent).setup().get();
    }

    /** The summary is posted for the record and the screen closes. */
    @Test
    public void summaryIsPosted() throws Exception {
        give.give_content.setText("巡河正常");
        give.findViewById(R.id.give_sub).performClick();
        Map<String, String> form = TestServer.request("checkRecord/endCheckRecord_allow");
        assertEquals("7", form.get("recordId"));
        assertEquals("巡河正常", form.get("content"));
        // The close is awaited through TestServer.until rather than asserted straight after the
        // form is read.
        TestServer.until(give::isFinishing);
    }

    @Test
    public void emptySendsNothingAndCancelCloses() throws Exception {
        // With give_content still empty, the tap must send no request at all and leave the screen
        // open.
        give.findViewById(R.id.give_sub).performClick();
        TestServer.none();
        assertFalse(give.isFinishing());

        // The answer is a 200 with an empty body, and it must still count as a failure. The
        // failure toast shows and the screen stays open.
        TestServer.answer("checkRecord/endCheckRecord_allow", 200, "");
        give.give_content.setText("巡河正常");
        give.findViewById(R.id.give_sub).performClick();
        TestServer.until(() -> "提交总结失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(give.isFinishing());
        // give_cancel closes the screen even after a failed post, with no new request awaited.
        give.give_cancel.performClick();
        assertTrue(give.isFinishing());
    }
}
