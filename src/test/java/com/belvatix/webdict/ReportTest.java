/*
 * Tests reporting end to end against a local ReportServer: a word the search cannot find is
 * reported after a confirm dialog, and WordEditReporter sends edit reports. Outcomes are checked
 * through toasts, a callback and the list of reports the server recorded. Tests that need the
 * server start it, and stopServer stops it after each test; serverDownShowsFailure starts none, so
 * its send fails. Results arrive later, so tests poll with waitFor instead of asserting at once.
 */
package com.belvatix.webdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belvatix.webdict.misc.WordEditReporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestSupport {
    /**
     * Null until startServer runs, and stays null in the test that wants no server.
     */
    private ReportServer server;

    @After
    public void stopServer() {
        // The null check covers tests that never started a server.
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = ReportServer.start(80, 443, new File("target/report-server/server.p12"), "changeit".toCharArray());
    }

    /** Searches an unknown word, taps the request-registration button and confirms. */
    private void requestRegistration(String word) {
        launch();
        SearchActivity search = searchTab();
        type(search, word);
        pressEnter(search);
        // the not-found area shows 300 ms later, once the list's search has ended
        waitFor(() -> search.getListView().getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewGroup footer = (ViewGroup) search.findViewById(R.id.wordview_footer_notfound);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Child 1 of the not-found footer is the request-registration button.
        footer.getChildAt(1).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Resolves a string resource so toasts are compared with the app's own text.
     */
    private static String toast(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    // S6: a missing word reported through confirm reaches the server and shows the success toast
    @Test
    public void missingWordReportIsSent() throws Exception {
        startServer();
        // The ampersand shows the word reaches the server intact, recorded as noword:zz&word.
        requestRegistration("zz&word");
        waitFor(() -> toast(R.string.report_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("noword:zz&word"), server.reports());
    }

    // S6: with no network the report is not sent and the check_network toast shows
    @Test
    public void noNetworkSendsNothing() throws Exception {
        startServer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        requestRegistration("zzword");
        assertEquals(toast(R.string.check_network), ShadowToast.getTextOfLatestToast());
        // No progress dialog appeared, so no send was started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(server.reports().isEmpty());
    }

    // S6: with the server down the report_fail toast shows
    @Test
    public void serverDownShowsFailure() {
        // No server was started here, so the send fails.
        requestRegistration("zzword");
        waitFor(() -> toast(R.string.report_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    // P5: WordEditReporter sends its spell and type+id forms and hands on the verdict
    @Test
    public void wordEditReporterSendsBothForms() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> verdicts = new ArrayList<>();
        // Spell form, recorded as edit:word= followed by the spell with its spaces and ampersand.
        new WordEditReporter(context, "rock & roll", verdicts::add).report();
        waitFor(() -> verdicts.size() == 1);
        // Type and id form, recorded as edit:type=ek,id=42.
        new WordEditReporter(context, "ek", 42, verdicts::add).report();
        waitFor(() -> verdicts.size() == 2);
        // A blank spell yields false, and the server records only the two earlier reports, so
        // nothing from this one arrives.
        new WordEditReporter(context, " ", verdicts::add).report();
        waitFor(() -> verdicts.size() == 3);
        assertEquals(Arrays.asList(true, true, false), verdicts);
        assertEquals(Arrays.asList("edit:word=rock & roll", "edit:type=ek,id=42"), server.reports());
    }
}
