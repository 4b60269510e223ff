/*
 * Robolectric tests of the problem-report screen, reached the way the map screen opens it.
 * GeometryTest.resumed gives a running Geometry activity, and its give button starts
 * QuestionActivity for a result. The test then builds the report screen from that very intent, so
 * it carries the map's extras. Reports are typed into question_address and question_content and
 * sent with question_sub. The form that reaches checkReport/save_allow is then matched against
 * those extras: user 3, river 5, record 7 and a fix at 30.5, 114.3. setUp resets TestServer and
 * grants fine location before any screen exists.
 */
package com.landavel.water_5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.landavel.water_5.R;
import com.landavel.water_5.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {
    @Before
    public void setUp() throws InterruptedException {
        TestServer.reset();
        // The permission is granted first because LocationClient.start here returns without asking
        // for updates when ACCESS_FINE_LOCATION is missing. Without it there would be no fix for
        // lat and lng to be checked against.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The report screen as the map's give button opens it, for record 7 at a fix. */
    private static QuestionActivity fromTheMap() throws Exception {
        Geometry geometry = GeometryTest.resumed();
        geometry.give.performClick();
        // This takes the intent the give button started. Request code 4000 is asserted so that a
        // different launch from the map is not mistaken for the report screen.
        ShadowActivity.IntentForResult started = shadowOf(geometry).getNextStartedActivityForResult();
        assertEquals(4000, started.requestCode);
        // The activity is built from the started intent itself, so userId, riverId and recordId in
        // the form can only come from the map's extras.
        return Robolectric.buildActivity(QuestionActivity.class, started.intent).setup().get();
    }

    /**
     * Sets the text of the view with id field, which must be an EditText or the cast throws.
     */
    private static void write(QuestionActivity question, int field, String text) {
        ((EditText) question.findViewById(field)).setText(text);
    }

    /** The report reaches the server with the map's extras and closes the screen. */
    @Test
    public void reportReachesTheServer() throws Exception {
        QuestionActivity question = fromTheMap();
        write(question, R.id.question_address, "东湖桥");
        write(question, R.id.question_content, "河面有垃圾");
        question.findViewById(R.id.question_sub).performClick();
        Map<String, String> form = TestServer.request("checkReport/save_allow");
        assertEquals("3", form.get("userId"));
        assertEquals("5", form.get("riverId"));
        assertEquals("7", form.get("recordId"));
        assertEquals("东湖桥", form.get("address"));
        assertEquals("河面有垃圾", form.get("content"));
        // The coordinates are expected as plain decimal text, for example 30.5 and 114.3.
        assertEquals("30.5", form.get("lat"));
        assertEquals("114.3", form.get("lng"));
        TestServer.until(question::isFinishing);
        // The success toast is read only after the screen is finishing, so it is the last toast
        // the send produced.
        assertEquals("问题上报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrRefusedReportKeepsTheScreen() throws Exception {
        QuestionActivity question = fromTheMap();
        // Nothing has been typed yet. The tap must show the empty-content toast and send nothing.
        question.findViewById(R.id.question_sub).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        TestServer.none();

        TestServer.answer("checkReport/save_allow", 500, "");
        // Only the content is filled in, and the address stays empty. So an empty address is
        // expected not to block the send.
        write(question, R.id.question_content, "河面有垃圾");
        question.findViewById(R.id.question_sub).performClick();
        // The request is read before the toast is awaited, which proves the failure comes from the
        // 500 answer and not from a local check.
        TestServer.request("checkReport/save_allow");
        TestServer.until(() -> "问题上报失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(question.isFinishing());

        // question_back closes the screen after a failed send.
        question.findViewById(R.id.question_back).performClick();
        assertTrue(question.isFinishing());
    }
}
