/*
 * Drives SectionActivity under Robolectric after starting the server and logging in. The tests
 * browse a section's subsections and go back, follow each kind of link in a content page through
 * its CustomWebViewClient, and answer a web page's location prompt. Others search from home or
 * inside a section, leave a search early, and add, list, open and remove favourites. The helpers
 * choose a section on the app and then launch, read which fragment fills R.id.fragment, read the
 * HTML a WebView last loaded, and type a search and collect the result names once the list has an
 * adapter. One test checks JsoupParser's highlighting on its own.
 */
package com.dorlezo.medicapp.section;

import static com.dorlezo.medicapp.TestSupport.app;
import static com.dorlezo.medicapp.TestSupport.await;
import static com.dorlezo.medicapp.TestSupport.launch;
import static com.dorlezo.medicapp.TestSupport.loggedIn;
import static com.dorlezo.medicapp.TestSupport.nextStarted;
import static com.dorlezo.medicapp.TestSupport.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlezo.medicapp.R;
import com.dorlezo.medicapp.TestSupport;
import com.dorlezo.medicapp.custom_views.CustomWebViewClient;
import com.dorlezo.medicapp.favourites.FavouritesListFragment;
import com.dorlezo.medicapp.home_grid_activity.HomeGridActivity;
import com.dorlezo.medicapp.models.Section;
import com.dorlezo.medicapp.parsers.JsoupParser;
import com.dorlezo.medicapp.sections.SectionListFragment;
import com.dorlezo.medicapp.util.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Browsing sections, links in content, search and favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        loggedIn();
    }

    /**
     * Sets the app's current section to the one found by slug, then launches SectionActivity with
     * no extras, so the section that opens depends on the app's state alone.
     */
    private static SectionActivity open(String slug) {
        app().setSection(app().getSectionFromList(slug));
        return launch(SectionActivity.class);
    }

    /**
     * Tests check this fragment's type to learn which screen is showing: a section list, a content
     * page, a web page or the favourites list.
     */
    private static Fragment shown(SectionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Returns the HTML most recently loaded through loadDataWithBaseURL into the WebView with this
     * id under root, as recorded by Robolectric's shadow, and not the HTML from a plain loadUrl.
     */
    private static String page(View root, int webViewId) {
        return shadowOf((WebView) root.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Results are filled in asynchronously, so this waits for the adapter before reading it. It
     * then returns the row names as a set, so row order and repeated names do not affect the
     * comparison.
     */
    private static Set<String> results(SectionActivity activity) {
        ListView list = activity.findViewById(R.id.lvSearchItems);
        await(() -> list.getAdapter() != null);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Section) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Fires the search IME action on the box, the same path as the keyboard's search key, so the
     * activity's editor-action listener runs the search on the text just set.
     */
    private static void search(SectionActivity activity, String term) {
        EditText box = activity.findViewById(R.id.editSearch);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void sectionListsItsSubsectionsThenALeafShowsItsTextAndBackRestoresTheHeader() {
        SectionActivity activity = open("antenatal-care");
        TextView header = activity.findViewById(R.id.tv_section_header);
        assertEquals("Antenatal care", header.getText().toString());
        assertEquals(Color.parseColor("#C2185B"),
                ((ColorDrawable) activity.findViewById(R.id.rel_section_header).getBackground()).getColor());
        ListView list = activity.findViewById(R.id.lvSections);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fetal growth", ((Section) list.getAdapter().getItem(1)).name);

        // Row 0, Booking visit, is a leaf, so clicking it shows its content page instead of
        // another list and puts its name in the header.
        list.performItemClick(null, 0, 0);
        assertEquals("Booking visit", header.getText().toString());
        String text = page(shown(activity).getView(), R.id.webViewContent);
        // The page must hold both the section text and a style block, which shows that the content
        // is wrapped with styling before it is loaded.
        assertTrue(text.contains("Record blood pressure") && text.contains("<style"));

        // Back returns to the parent's list and restores its header; home then has to start
        // HomeGridActivity.
        activity.findViewById(R.id.ibBack).performClick();
        assertEquals("Antenatal care", header.getText().toString());
        assertTrue(shown(activity) instanceof SectionListFragment);
        activity.findViewById(R.id.ibHome).performClick();
        nextStarted(HomeGridActivity.class);
    }

    @Test
    public void linksInAPageOpenSectionsAssetsMailPdfsAndWebPages() {
        SectionActivity activity = open("labour-ward");
        WebView page = shown(activity).getView().findViewById(R.id.webViewContent);
        CustomWebViewClient client = (CustomWebViewClient) shadowOf(page).getWebViewClient();

        // A mailto link goes out through a chooser: the started intent wraps the mail intent in
        // EXTRA_INTENT, whose EXTRA_EMAIL must hold the bare address without the ?subject part.
        client.shouldOverrideUrlLoading(page, "mailto:ward@handbook.example?subject=Shift");
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"ward@handbook.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The newtab: prefix is stripped, and the rest becomes the data of an intent started
        // outside the app.
        client.shouldOverrideUrlLoading(page, "newtab:https://portal.example/guide");
        assertEquals("https://portal.example/guide", nextStarted().getDataString());
        // A PDF link also opens outside the app, with its query string dropped, so ?v=2 is gone
        // from the data.
        client.shouldOverrideUrlLoading(page, "https://handbook.example/protocols/pph.pdf?v=2");
        assertEquals("https://handbook.example/protocols/pph.pdf", nextStarted().getDataString());

        // A plain web link opens inside the app in a WebViewFragment; back leaves it so the next
        // link starts again from the content page.
        client.shouldOverrideUrlLoading(page, "https://portal.example/page");
        assertTrue(shown(activity) instanceof WebViewFragment);
        activity.onBackPressed();
        // The bare % in this link is not a valid escape sequence, and the web fragment must still
        // open.
        client.shouldOverrideUrlLoading(page, "https://portal.example/rate?share=100%");
        assertTrue(shown(activity) instanceof WebViewFragment);
        // A table link names the table by id, with %20 standing for a space, and shows it in
        // wvTable; the img link below shows its image in the same view, with the path after
        // sectionimages/ kept.
        client.shouldOverrideUrlLoading(page, "table://t_booking-visit%201");
        assertTrue(page(shown(activity).getView(), R.id.wvTable).contains("Full blood count"));
        client.shouldOverrideUrlLoading(page, "img://media/sectionimages/fundal-height.png");
        assertTrue(page(shown(activity).getView(), R.id.wvTable).contains("images/fundal-height.png"));

        // A section link to a leaf shows that leaf's page, and from that page a section with
        // subsections opens as a list instead.
        client.shouldOverrideUrlLoading(page, "section://booking-visit");
        assertTrue(page(shown(activity).getView(), R.id.webViewContent).contains("Record blood pressure"));
        // The linked page is a new fragment with its own WebView, so its client has to be looked
        // up again before the next link is followed.
        WebView linked = shown(activity).getView().findViewById(R.id.webViewContent);
        ((CustomWebViewClient) shadowOf(linked).getWebViewClient()).shouldOverrideUrlLoading(linked, "section://gynaecology");
        assertTrue(shown(activity) instanceof SectionListFragment);
    }

    @Test
    public void aWebPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        SectionActivity activity = open("labour-ward");
        WebView page = shown(activity).getView().findViewById(R.id.webViewContent);
        ((CustomWebViewClient) shadowOf(page).getWebViewClient()).shouldOverrideUrlLoading(page, "https://portal.example/map");
        WebView web = shown(activity).getView().findViewById(R.id.wvUrl);
        List<Boolean> answers = new ArrayList<>();
        // The callback records each allow value it gets; the prompt must not answer on its own, so
        // nothing is recorded until the dialog's button is pressed.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.example/",
                (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("https://portal.example/"));
        // The negative button has to deny, so exactly one false reaches the callback.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(false), answers);
    }

    @Test
    public void theTextHeaderOfASectionListOpensNothingAndTheRowsBelowItOpenTheirSections() {
        SectionActivity activity = open("gynaecology");
        ListView list = activity.findViewById(R.id.lvSections);
        // Row 0 is a text header, so clicking it leaves the list shown; row 1 is a real subsection
        // and opens its page.
        list.performItemClick(null, 0, 0);
        assertTrue(shown(activity) instanceof SectionListFragment);
        list.performItemClick(null, 1, 1);
        assertTrue(page(shown(activity).getView(), R.id.webViewContent).contains("Scan for an empty uterus"));
        activity.findViewById(R.id.ibBack).performClick();
        assertEquals("Gynaecology", ((TextView) activity.findViewById(R.id.tv_section_header)).getText().toString());
    }

    @Test
    public void leavingTheSearchBeforeItsResultsArriveDoesNotCrash() {
        // Background tasks are queued on a paused executor, so the activity can be destroyed
        // before its search runs. Running them afterwards and idling the looper delivers the
        // results to a destroyed activity, and the test passes as long as nothing throws.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A null current section makes this a search from home, not one within a section.
        app().setSection(null);
        ActivityController<SectionActivity> search = Robolectric.buildActivity(SectionActivity.class,
                new Intent(app(), SectionActivity.class).putExtra("searchTerm", "uterus")).setup();
        search.pause().stop().destroy();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Shutting the executor down keeps its threads from outliving this test.
        background.shutdown();
    }

    @Test
    public void highlightingLeavesImageAddressesAlone() {
        String text = new JsoupParser().AddSpanTags(
                "<div><p>Measure the fundal height: <img src=\"/images/fundal-height.png\"></p></div>", "fundal");
        // Only the text is wrapped: the first match gets a span with id first and a highlight
        // colour, while the img src, which also contains fundal, has to come back unchanged.
        assertTrue(text.contains("<span id=\"first\" style=\"background-color:#fbaf5d;\">fundal</span> height"));
        assertTrue(text.contains("src=\"/images/fundal-height.png\""));
    }

    @Test
    public void searchFromHomeListsMatchesOfTheUsersLevelAndOpensOneHighlighted() {
        app().setSection(null);
        SectionActivity activity = launch(new Intent(app(), SectionActivity.class).putExtra("searchTerm", "uterus"));
        // The set must match exactly, so one extra section in the results would fail the test.
        assertEquals(Set.of("Booking visit", "Labour ward", "Early pregnancy"), results(activity));

        ListView list = activity.findViewById(R.id.lvSearchItems);
        // The results are read from a set, so their order is not known; the row is found by name
        // before it is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Booking visit".equals(((Section) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
            }
        }
        // The opened page has to carry the span with id first that marks the highlighted term.
        assertTrue(page(shown(activity).getView(), R.id.webViewContent).contains("<span id=\"first\""));
    }

    @Test
    public void searchInThisSectionStaysInsideIt() {
        SectionActivity activity = open("antenatal-care");
        // The header's search icon first shows a dialog, and its positive button chooses to search
        // within this section, so the sections outside antenatal-care found from home must not
        // appear.
        activity.findViewById(R.id.tv_section_header_search).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        search(activity, "uterus");
        Set<String> found = results(activity);
        assertTrue(found.contains("Booking visit"));
        assertFalse(found.contains("Labour ward") || found.contains("Early pregnancy"));
    }

    @Test
    public void assetsMatchByNameAndOpenHighlighted() {
        app().setSection(null);
        // A search can return assets such as charts and tables besides sections, and each row is
        // still read as a Section.
        SectionActivity activity = launch(new Intent(app(), SectionActivity.class).putExtra("searchTerm", "symphysis"));
        assertEquals(Set.of("Fundal height chart"), results(activity));

        search(activity, "blood");
        assertEquals(Set.of("Booking bloods"), results(activity));
        ((ListView) activity.findViewById(R.id.lvSearchItems)).performItemClick(null, 0, 0);
        // An opened asset shows in wvTable with its first match highlighted; having no nested
        // closing spans means no match was wrapped twice.
        String table = page(shown(activity).getView(), R.id.wvTable);
        assertTrue(table.contains("<span id=\"first\""));
        assertFalse(table.contains("</span></span>"));
    }

    @Test
    public void blacklistedOrShortTermsFindNothing() {
        app().setSection(null);
        // The term table finds nothing even though it has more than two letters, so the list stays
        // empty and no_results shows; a two-letter term is turned away with a toast instead.
        SectionActivity activity = launch(new Intent(app(), SectionActivity.class).putExtra("searchTerm", "table"));
        ListView list = activity.findViewById(R.id.lvSearchItems);
        await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());

        search(activity, "ab");
        assertEquals(activity.getString(R.string.search_requires_minimum_3_letters), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesAreAddedListedOpenedAndRemoved() {
        SectionActivity section = open("labour-ward");
        Button button = section.findViewById(R.id.btnAddFavourite);
        // The button toggles, and its label flips on each click, so three clicks leave labour-ward
        // as a favourite.
        button.performClick();
        assertEquals("Remove from favourites", button.getText().toString());
        button.performClick();
        assertEquals("Add to favourites", button.getText().toString());
        button.performClick();

        HomeGridActivity home = launch(HomeGridActivity.class);
        home.findViewById(R.id.ibFavourites).performClick();
        // The favourites button on the home grid starts SectionActivity, which has to show the
        // favourites list with labour-ward as its first row.
        SectionActivity favourites = launch(nextStarted(SectionActivity.class));
        assertTrue(shown(favourites) instanceof FavouritesListFragment);
        ListView list = favourites.findViewById(R.id.lvSections);
        assertEquals("Labour ward", ((Section) list.getAdapter().getItem(0)).name);

        // A long press asks to remove the row, and the positive button then has to clear it from
        // both the list and the database.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(app().getDatabaseHelper().hasFavouriteSection(app().getSectionFromList("labour-ward")));
    }

    @Test
    public void tappingAFavouriteOpensIt() {
        app().getDatabaseHelper().addFavoriteSection(app().getSectionFromList("booking-visit"));
        // Setting a section named FavouritesListFragment.FAVOURITES as current makes
        // SectionActivity show the favourites list; booking-visit is the only favourite added, so
        // row 0 is booking-visit.
        Section favourites = new Section();
        favourites.name = FavouritesListFragment.FAVOURITES;
        app().setSection(favourites);
        SectionActivity activity = launch(SectionActivity.class);
        ((ListView) activity.findViewById(R.id.lvSections)).performItemClick(null, 0, 0);
        assertTrue(page(shown(activity).getView(), R.id.webViewContent).contains("Record blood pressure"));
    }
}
