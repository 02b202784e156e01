/*
 * Robolectric tests run against a database read from the JSON file named by firebase.database,
 * with u1 signed in. By default the translation URL points at a port where nothing listens, so
 * calls fail. Tests that need answers switch to the shared TranslationServer or run their own HTTP
 * server. Helpers start MainActivity, find each fragment's list, read row text, poll for text that
 * arrives asynchronously, rebind rows as scrolling would and drive the row popup menu.
 */
package com.velnevio.violationapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

    /**
     * database() swaps these single quotes for double quotes. Keys sort r1 before r2, so r1 is
     * adapter position 0 and belongs to the signed-in u1; u2 has only a name, so its other fields
     * stay null.
     */
    private static final String DATABASE = "{'Reports':{"
            + "'r1':{'type':'Running a red light','date':'12 March 2026','video':'file:///r1.mp4','user':'u1'},"
            + "'r2':{'type':'Speeding on the highway','date':'14 March 2026','video':'file:///r2.mp4','user':'u2'}},"
            + "'UsersAccounts':{'u1':{'name':'William Thompson','email':'w@example.com','phone':'555-0101','uniform':'A17'},"
            + "'u2':{'name':'Mary Johnson'}}}";

    /**
     * Static, so TranslationServer.start() runs only in the first setUp, and later tests reuse its
     * URL.
     */
    private static String translateUrl;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new temp file path, and FirebaseDatabase.getInstance() reloads its tree
        // whenever that path changes, so no test sees another's deletions.
        database(DATABASE);
        System.setProperty("firebase.uid", "u1");
        if (translateUrl == null) {
            translateUrl = TranslationServer.start();
        }
        // Port 0 picks a free port, and closing it at once leaves a URL with no listener.
        // Translation calls therefore fail unless a test sets another URL through preferences().
        try (ServerSocket closed = new ServerSocket(0)) {
            preferences("http://127.0.0.1:" + closed.getLocalPort() + "/", null);
        }
    }

    private void database(String json) throws IOException {
        File database = folder.newFile();
        Files.write(database.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database", database.getPath());
    }

    private static void preferences(String url, String lang) {
        for (String name : new String[] {"abclang", "abcAdmin"}) {
            // Both preference files get the same values; a null lang removes the key, as putString
            // with null does in SharedPreferences.
            RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                    .putString("translateUrl", url).putString("lang", lang).commit();
        }
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // work posted to the main thread, such as fragment commits.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(MainActivity activity, int container) {
        // Both fragments' layouts use the id recyclerview, so the search starts at the container
        // to pick the right list.
        return activity.findViewById(container).findViewById(R.id.recyclerview);
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the h1200dp
        // qualifier makes the screen tall enough for every row here.
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String awaitText(RecyclerView list, int position, int id, String expected) throws InterruptedException {
        return awaitText(list.findViewHolderForAdapterPosition(position).itemView, id, expected);
    }

    private static String awaitText(View row, int id, String expected) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about five seconds), idling the main looper each
        // round so background answers are applied. On timeout it returns the current text, so the
        // caller's assertion shows what was there.
        for (int i = 0; i < 200 && !expected.equals(text(row, id)); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return text(row, id);
    }

    /** Binds the row now showing position {@code from} to position {@code to}, as scrolling reuses a row. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View rebind(RecyclerView list, int from, int to) {
        // The holder keeps its views and only takes on position to's data, while requests started
        // for position from may still be running.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, to);
        return holder.itemView;
    }

    private static PopupMenu openMenu(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu_booking).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void click(PopupMenu menu, int item) {
        MenuItem menuItem = menu.getMenu().getItem(item);
        // Calls the item's click listener directly with that item, then idles so posted work, such
        // as a list refresh, runs.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startShowsReportsAndUsers() {
        MainActivity activity = start();
        Fragment reports = activity.getSupportFragmentManager().findFragmentById(R.id.reports_container);
        Fragment users = activity.getSupportFragmentManager().findFragmentById(R.id.users_container);
        assertTrue(reports instanceof AllSubmittedReports);
        assertTrue(users instanceof AllUsers);
    }

    @Test
    public void reportsListNewestOnTopAndKeepsTextWhenServiceDoesNotAnswer() throws Exception {
        RecyclerView reports = list(start(), R.id.reports_container);
        assertEquals(2, reports.getAdapter().getItemCount());
        View oldest = reports.findViewHolderForAdapterPosition(0).itemView;
        View newest = reports.findViewHolderForAdapterPosition(1).itemView;
        // Position 1, the r2 record, sits above position 0, so the list shows the later key on
        // top.
        assertTrue(newest.getTop() < oldest.getTop());
        // Gives the failing translation call time to come back before checking that the stored
        // text was kept.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals("Speeding on the highway", text(reports, 1, R.id.dbType));
        assertEquals("14 March 2026", text(reports, 1, R.id.dbDate));
        assertEquals("file:///r2.mp4", shadowOf((VideoView) newest.findViewById(R.id.dbVideo)).getVideoURIString());
    }

    @Test
    public void reportsAreTranslatedIntoTheChosenLanguage() throws Exception {
        // Points the app at the shared TranslationServer with lang Chinese. Row text changes only
        // after an asynchronous answer, hence awaitText.
        preferences(translateUrl, "Chinese");
        RecyclerView reports = list(start(), R.id.reports_container);
        assertEquals("[en-zh] Running a red light", awaitText(reports, 0, R.id.dbType, "[en-zh] Running a red light"));
        assertEquals("[en-zh] 12 March 2026", awaitText(reports, 0, R.id.dbDate, "[en-zh] 12 March 2026"));
    }

    @Test
    public void reportsAreTranslatedIntoEnglishWhenNoLanguageIsChosen() throws Exception {
        // No lang key is stored, yet texts are still sent for translation and answered as for
        // English.
        preferences(translateUrl, null);
        RecyclerView reports = list(start(), R.id.reports_container);
        assertEquals("[en-en] Running a red light", awaitText(reports, 0, R.id.dbType, "[en-en] Running a red light"));
    }

    @Test
    public void reportOfUnknownLanguageKeepsItsText() throws Exception {
        // Digits alone give the language detector no answer, so the app shows a toast and leaves
        // the text as stored.
        database("{'Reports':{'r1':{'type':'12345','date':'1 April 2026','video':'file:///r1.mp4','user':'u1'}}}");
        preferences(translateUrl, "Chinese");
        RecyclerView reports = list(start(), R.id.reports_container);
        assertTrue(ShadowToast.showedToast("Language is not detecable"));
        assertEquals("12345", text(reports, 0, R.id.dbType));
        assertEquals("1 April 2026", text(reports, 0, R.id.dbDate));
    }

    @Test
    public void unknownLanguageAnswerAfterTheListsAreClosedDoesNotCrash() throws Exception {
        // Both the report type and the user name are undetectable, so rebinding either first row
        // asks again and ends in the same toast.
        database("{'Reports':{'r1':{'type':'12345','date':'1 April 2026','video':'file:///r1.mp4','user':'u1'}},"
                + "'UsersAccounts':{'u1':{'name':'12345'}}}");
        MainActivity activity = start();
        ShadowToast.reset();
        // Rebinding both first rows starts new detection requests whose answers wait on the main
        // looper.
        rebind(list(activity, R.id.reports_container), 0, 0);
        rebind(list(activity, R.id.users_container), 0, 0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow removes both fragments before the looper is idled, so those answers arrive
        // after the lists are gone.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.reports_container))
                .remove(fragments.findFragmentById(R.id.users_container)).commitNow();
        shadowOf(getMainLooper()).idle();
        // The toast still shows, and reaching this assertion means that handling the late answer
        // did not throw.
        assertEquals("Language is not detecable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lateTranslationIsNotWrittenIntoAReusedRow() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        ExecutorService threads = Executors.newCachedThreadPool();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", exchange -> {
            // Texts from position 1 (r2's type, its date 14 March 2026 and Mary Johnson) are
            // answered at once. Every other request, those for position 0, blocks until release
            // opens.
            boolean late = !exchange.getRequestURI().getRawQuery().matches(".*(Speeding|14|Mary).*");
            try {
                if (late) {
                    release.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Answers in the JSON shape TranslatedText reads: a text array holding one string.
            byte[] body = ("{\"text\":[\"" + (late ? "late" : "now") + "\"]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            preferences("http://127.0.0.1:" + server.getAddress().getPort() + "/", "Chinese");
            MainActivity activity = start();
            // Row 0 is rebound to position 1 while its own translations are still blocked, as
            // scroll reuse would do.
            View report = rebind(list(activity, R.id.reports_container), 0, 1);
            View user = rebind(list(activity, R.id.users_container), 0, 1);
            awaitText(report, R.id.dbType, "now");
            awaitText(report, R.id.dbDate, "now");
            awaitText(user, R.id.dbName, "now");
            // Releases the held answers for position 0; once they land, the reused row must still
            // show now in every field.
            release.countDown();
            Thread.sleep(500);
            shadowOf(getMainLooper()).idle();
            assertEquals("now", text(report, R.id.dbType));
            assertEquals("now", text(report, R.id.dbDate));
            assertEquals("now", text(user, R.id.dbName));
        } finally {
            // Repeated in finally so a failed assertion cannot leave server threads blocked;
            // stop(0) closes the server without waiting.
            release.countDown();
            server.stop(0);
            threads.shutdownNow();
        }
    }

    @Test
    public void deleteRemovesOwnReport() {
        RecyclerView reports = list(start(), R.id.reports_container);
        PopupMenu menu = openMenu(reports, 0);
        assertTrue(menu.getMenu().getItem(0).isVisible());
        click(menu, 0);
        // After the click and idle, r1 is gone and r2 moves up to position 0.
        assertEquals(1, reports.getAdapter().getItemCount());
        assertEquals("Speeding on the highway", text(reports, 0, R.id.dbType));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteIsHiddenOnAnotherUsersReport() {
        // Position 1 is r2, owned by u2, so delete stays hidden for u1.
        assertFalse(openMenu(list(start(), R.id.reports_container), 1).getMenu().getItem(0).isVisible());
    }

    @Test
    public void viewFullOpensTheReport() {
        MainActivity activity = start();
        click(openMenu(list(activity, R.id.reports_container), 1), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(detailedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r2", intent.getStringExtra("id"));

        // Starting detailedActivity with the captured intent checks that it reads the same record
        // and fills the same fields.
        View detail = Robolectric.buildActivity(detailedActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Speeding on the highway", text(detail, R.id.dbType));
        assertEquals("14 March 2026", text(detail, R.id.dbDate));
        assertEquals("file:///r2.mp4", shadowOf((VideoView) detail.findViewById(R.id.dbVideo)).getVideoURIString());
    }

    @Test
    public void usersListShowsEachAccount() {
        RecyclerView users = list(start(), R.id.users_container);
        assertEquals(2, users.getAdapter().getItemCount());
        assertEquals("William Thompson", text(users, 0, R.id.dbName));
        assertEquals("w@example.com", text(users, 0, R.id.dbEmail));
        assertEquals("555-0101", text(users, 0, R.id.dbPhone));
        assertEquals("A17", text(users, 0, R.id.dbuniform));
    }

    @Test
    public void usersNamesAreTranslatedIntoTheChosenLanguage() throws Exception {
        preferences(translateUrl, "Chinese");
        RecyclerView users = list(start(), R.id.users_container);
        assertEquals("[en-zh] William Thompson", awaitText(users, 0, R.id.dbName, "[en-zh] William Thompson"));
        assertTrue(ShadowToast.showedToast("lang=Chinese"));
    }

    @Test
    public void langCodeLooksUpTheNameInTheLocalesList() {
        MainActivity activity = start();
        AllSubmittedReports reports = (AllSubmittedReports) activity.getSupportFragmentManager().findFragmentById(R.id.reports_container);
        AllUsers users = (AllUsers) activity.getSupportFragmentManager().findFragmentById(R.id.users_container);
        // The default locale is JVM-wide, so it is saved and restored in finally to keep other
        // tests unaffected.
        Locale locale = Locale.getDefault();
        try {
            // With an English default locale an English name resolves, and an unknown name gives
            // null.
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("zh", reports.langCode("Chinese"));
            assertNull(users.langCode("Klingon"));
            // Under Russian the Russian list applies, whose order differs, yet Китайский must
            // still give zh.
            Locale.setDefault(new Locale("ru"));
            assertEquals("zh", users.langCode("Китайский"));
            assertEquals("ru", reports.langCode("Русский"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
