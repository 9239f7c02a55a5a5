/*
 * Tests each VOD screen by reaching it the way users do. A helper has a throwaway activity call
 * the navigator, captures the intent it would start, and builds the target screen from that
 * intent, so extras and navigation run as in the app. Screens load asynchronously, so each check
 * pumps the main looper through PlaybackStandIn until a text appears or a view changes state.
 * Texts are read by laying a view tree out on a large canvas and walking its visible TextViews.
 * Clicks find a text's TextView and climb to the nearest ancestor that has a click listener.
 */
package com.rentaria.elevate.mobile.ui.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldelio.player.player.State;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.AppProducts;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.playback.PlayerActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodFolderActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodSeriesActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.VodDetailsActivity;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.BrowseVodFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The VOD screens against the stand-in's catalogue (account demo, which holds the Cinema Pack):
 * the series page, the details page after the player, favourites, the folder screen reached from a
 * tab and its sort, the rent dialog and a title without a trailer.
 */
@RunWith(RobolectricTestRunner.class)
public class VodScreensTest {

    /**
     * Vendor id given to every media item and folder intent built here.
     */
    private static final String VENDOR = "mv-rentaria";

    private PlaybackStandIn mStandIn;

    @Before
    public void setUp() throws Exception {
        mStandIn = new PlaybackStandIn();
        // Each test starts logged in. The load-error test stops the backend and logs in again
        // partway through.
        mStandIn.logIn("rentaria", "demo", "demo1234");
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    @Test
    public void theSeriesPageListsTheEpisodesBySeasonWithTheirPrices() throws Exception {
        UserMediaInfo series = media("vod-2101", "Harbour Lights");
        series.seriesID = "vs-harbour-lights";
        BrowseVodSeriesActivity page = open(BrowseVodSeriesActivity.class, AppNavigator.LINK_MEDIA_VOD_SERIES, series,
                ProductSubType.VOD);
        View list = page.findViewById(R.id.content_list);
        // Waits for the last expected episode before comparing the whole list.
        waitFor(list, "S2 E1 - Fog Bank");
        // Each episode row shows its title and then either a price or the name of the pack that
        // includes it. The season-2 episode shows the pack instead of a price.
        assertEquals(Arrays.asList("S1 E1 - High Water", "1.99", "S1 E2 - Low Tide", "2.49", "S2 E1 - Fog Bank",
                "Cinema Pack"), texts(list));

        // The Cinema Pack episode plays from its details page.
        click(list, "S2 E1 - Fog Bank");
        // The click only records a started intent, so the details screen is built by hand from it.
        VodDetailsActivity details = Robolectric.buildActivity(VodDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        waitForDetails(details);
        // A visible resume button with subscribe gone is how the page shows an episode the account
        // can already play.
        assertEquals(View.VISIBLE, details.findViewById(R.id.button_resume).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.button_subscribe).getVisibility());
    }

    @Test
    public void theDetailsPageStillWorksAfterThePlayer() throws Exception {
        UserMediaInfo episode = media("vod-2201", "Harbour Lights");
        episode.seriesID = "vs-harbour-lights";
        // A controller is kept, not just the activity, so the page can be paused, restarted and
        // resumed by hand around the player.
        ActivityController<VodDetailsActivity> page = Robolectric.buildActivity(VodDetailsActivity.class,
                started(AppNavigator.LINK_MEDIA_VOD_DETAILS, episode, false)).setup();
        VodDetailsActivity details = page.get();
        waitForDetails(details);
        details.findViewById(R.id.button_resume).performClick();
        // The resume button starts the player for a result. The recorded request holds the intent
        // that is later matched when the result comes back.
        ShadowActivity.IntentForResult play = shadowOf(details).getNextStartedActivityForResult();
        // The page is paused and stopped before the player is set up, the order Android follows
        // when another screen covers it.
        page.pause().stop();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play.intent).setup();
        // The player fragment is found by the tag it is added under. The looper then runs until
        // its adapter's state has left STOPPED.
        FragmentBasePlayer<?, ?> fragment = (FragmentBasePlayer<?, ?>) player.get().getSupportFragmentManager()
                .findFragmentByTag("BaseTvPlayerFragment");
        PlaybackStandIn.runMainLooperUntil(() -> fragment.getPlayerAdapter().getState() != State.STOPPED, "the stream");
        player.get().finish();
        // Finishing the player first lets its shadow hold the result code and intent that are
        // delivered to the page.
        player.pause().stop().destroy();

        // Back on the page, as Android returns: started, then the player's result.
        page.restart();
        // receiveResult finds the request by the intent recorded earlier, then passes the player's
        // result to the page.
        shadowOf(details).receiveResult(play.intent, shadowOf(player.get()).getResultCode(),
                shadowOf(player.get()).getResultIntent());
        page.resume();
        // After the round trip both buttons must still work: more episodes opens the series page
        // with its list, and resume starts the player again.
        details.findViewById(R.id.button_more_episodes).performClick();
        View list = Robolectric.buildActivity(BrowseVodSeriesActivity.class, shadowOf(details).getNextStartedActivity())
                .setup().get().findViewById(R.id.content_list);
        waitFor(list, "S2 E1 - Fog Bank");
        details.findViewById(R.id.button_resume).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFavouriteIsAddedAndListedInTheFavouritesFolderAfterARestart() throws Exception {
        // A film and an episode are added through the details page, then the app component is
        // rebuilt, so the favourites must outlast the old component.
        addFavourite(media("vod-1002", "Double Booked"));
        addFavourite(media("vod-2101", "Harbour Lights"));
        restart();

        // Opened from a catalogue lane, the favourite shows as one.
        BrowseVodFragment browse = browse();
        View root = browse.getView();
        waitFor(root, "Double Booked");
        click(root, "Double Booked");
        VodDetailsActivity details = Robolectric.buildActivity(VodDetailsActivity.class,
                shadowOf(browse.getActivity()).getNextStartedActivity()).setup().get();
        waitForDetails(details);
        // A visible remove action is how the details page marks a title that is already a
        // favourite.
        assertEquals(View.VISIBLE, details.findViewById(R.id.button_remove_from_my_list_action).getVisibility());

        click(root, "My videos");
        waitFor(root, "Favourites");
        List<String> texts = texts(root);
        // Only the three texts starting at the Favourites heading are compared, because the tab
        // shows other texts around it. indexOf finds the heading's first occurrence.
        assertEquals(Arrays.asList("Favourites", "Double Booked", "Harbour Lights"),
                texts.subList(texts.indexOf("Favourites"), texts.indexOf("Favourites") + 3));
        // An episode in the favourites opens its own details, not its series.
        click(root, "Harbour Lights");
        assertEquals(VodDetailsActivity.class.getName(),
                shadowOf(browse.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabOpensTheFolderScreenFromAFolderOrItsViewAllTile() throws Exception {
        BrowseVodFragment browse = browse();
        // Texts are searched inside the content container only, so a match outside it cannot be
        // picked first.
        View root = browse.getView().findViewById(R.id.content_container);
        waitFor(root, "Action");

        click(root, "Action");
        Intent folder = shadowOf(browse.getActivity()).getNextStartedActivity();
        // The folder reaches the screen as a serializable extra under MEDIA_FOLDER. Its id shows
        // which folder the tap chose.
        assertEquals("movies-action", ((VodFolder) folder.getSerializableExtra("MEDIA_FOLDER")).id);

        // Featured shows two of its three titles; "view all" lists them all.
        click(root, "View all");
        BrowseVodFolderActivity all = Robolectric.buildActivity(BrowseVodFolderActivity.class,
                shadowOf(browse.getActivity()).getNextStartedActivity()).setup().get();
        View wall = all.findViewById(R.id.content_container);
        waitFor(wall, "Ridge Runner");
        assertEquals(Arrays.asList("Double Booked", "Harbour Lights", "Ridge Runner"), texts(wall));
    }

    @Test
    public void thePosterWallOffersTheSortByTitle() throws Exception {
        // Built through a controller, so the screen can be taken into the background and back.
        ActivityController<BrowseVodFolderActivity> screen = Robolectric.buildActivity(BrowseVodFolderActivity.class,
                started(AppNavigator.LINK_MEDIA_VOD_FOLDER, VENDOR, folder("movies-family", "Family"),
                        BrowseVodFolderActivity.VIEW_ALL_POSTERS)).setup();
        BrowseVodFolderActivity activity = screen.get();
        View wall = activity.findViewById(R.id.content_container);
        waitFor(wall, "Lighthouse Keepers");
        // The wall's first order, before any sort, is not alphabetical.
        assertEquals(Arrays.asList("Robot Garden", "Lighthouse Keepers"), texts(wall));

        // Back from the background, the screen keeps its folder, and sorts it.
        screen.pause().stop().restart().start().resume();
        MenuItem sort = activity.getToolbar().getMenu().findItem(R.id.main_action_sort);
        assertTrue(sort.isVisible());
        List<String> byTitle = Arrays.asList("Lighthouse Keepers", "Robot Garden");
        // The sort is started by calling the menu handler directly with the toolbar's own item.
        activity.onOptionsItemSelected(sort);
        PlaybackStandIn.runMainLooperUntil(() -> texts(wall).equals(byTitle), "the titles by title");

        // A sort picked again before the last one has answered takes its place.
        activity.onOptionsItemSelected(sort);
        activity.onOptionsItemSelected(sort);
        // runMainLooperFor gives both answers time to arrive. The assertion after it passes only
        // if the wall holds the two titles once, in title order.
        PlaybackStandIn.runMainLooperFor(1000, () -> texts(wall).size() > 2);
        assertEquals(byTitle, texts(wall));
    }

    @Test
    public void aRecreatedPosterWallStaysAPosterWallAfterAFolderWallOpened() throws Exception {
        ActivityController<BrowseVodFolderActivity> posters = Robolectric.buildActivity(BrowseVodFolderActivity.class,
                started(AppNavigator.LINK_MEDIA_VOD_FOLDER, VENDOR, folder("movies-family", "Family"),
                        BrowseVodFolderActivity.VIEW_ALL_POSTERS)).setup();
        waitFor(posters.get().findViewById(R.id.content_container), "Lighthouse Keepers");
        // A folder wall is opened after the poster wall, so both kinds of screen exist before the
        // poster screen is recreated.
        BrowseVodFolderActivity folders = open(BrowseVodFolderActivity.class, AppNavigator.LINK_MEDIA_VOD_FOLDER, VENDOR,
                folder("movies", "Movies"), BrowseVodFolderActivity.VIEW_ALL_FOLDERS);
        waitFor(folders.findViewById(R.id.content_container), "Comedy");

        // A configuration change recreates the poster wall's screen: three columns on a phone.
        posters.recreate();
        RecyclerView wall = posters.get().findViewById(R.id.content_list);
        // Three columns is the span count expected for the poster wall in Robolectric's default
        // phone configuration.
        assertEquals(3, ((GridLayoutManager) wall.getLayoutManager()).getSpanCount());
    }

    @Test
    public void anAgeRestrictedTabPickedWhileAnotherLoadsAsksForTheAge() throws Exception {
        BrowseVodFragment browse = browse();
        View root = browse.getView();
        waitFor(root, "Late night");

        // The age-restricted tab is picked while the Series tab is still loading. The first load's
        // spinner must not stay over the age prompt.
        click(root, "Series");
        click(root, "Late night");
        assertEquals(View.GONE, root.findViewById(R.id.loading_progress_indicator).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.age_confirmation).getVisibility());
    }

    @Test
    public void theFolderScreenShowsTheLoadErrorWhenItsRequestFails() throws Exception {
        Intent intent = started(AppNavigator.LINK_MEDIA_VOD_FOLDER, VENDOR, folder("featured", "Featured"),
                BrowseVodFolderActivity.VIEW_ALL_POSTERS);
        // The navigator has already built the intent, so only the screen's own load meets the
        // stopped backend.
        mStandIn.stop();

        BrowseVodFolderActivity activity = Robolectric.buildActivity(BrowseVodFolderActivity.class, intent).setup().get();
        TextView error = activity.findViewById(R.id.error_message);
        PlaybackStandIn.runMainLooperUntil(() -> error.getVisibility() == View.VISIBLE, "the error message");
        assertEquals(activity.getString(R.string.vod_load_error_message), error.getText().toString());
        // The toolbar still shows the folder name from the intent even though nothing loaded.
        assertEquals("Featured", activity.getToolbar().getTitle().toString());

        // Once the backend answers again, Sort loads the wall in place of the error.
        mStandIn.restartWithScheduleFrom(0);
        mStandIn.logIn("rentaria", "demo", "demo1234");
        // Sort acts as the retry: picking it loads the folder again.
        activity.onOptionsItemSelected(activity.getToolbar().getMenu().findItem(R.id.main_action_sort));
        View wall = activity.findViewById(R.id.content_container);
        // Waits until the content container shows, then checks that the error message has been
        // hidden.
        PlaybackStandIn.runMainLooperUntil(() -> wall.getVisibility() == View.VISIBLE, "the wall");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aTitleWithoutATrailerOffersNone() throws Exception {
        VodDetailsActivity details = open(VodDetailsActivity.class, AppNavigator.LINK_MEDIA_VOD_DETAILS,
                media("vod-1002", "Double Booked"), false);
        waitForDetails(details);
        assertEquals(View.GONE, details.findViewById(R.id.button_watch_trailer).getVisibility());
    }

    @Test
    public void rentSaysThatTitlesAreRentedFromTheOperator() throws Exception {
        UserMediaInfo movie = media("vod-1001", "Ridge Runner");
        movie.mediaPrice = "3.99";
        VodDetailsActivity details = open(VodDetailsActivity.class, AppNavigator.LINK_MEDIA_VOD_DETAILS, movie, false);
        waitForDetails(details);
        details.findViewById(R.id.button_rent).performClick();
        // ShadowDialog.getLatestDialog returns the last dialog shown, and its text sits in the
        // platform message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Titles are rented from your TV operator, not in this app"));
    }

    /**
     * Builds a minimal media item for the details and series intents. It sets id, title and this
     * test's vendor, reuses the title as the description, and sets a fixed duration.
     */
    private static UserMediaInfo media(String id, String title) {
        UserMediaInfo media = new UserMediaInfo();
        media.mediaID = id;
        media.title = title;
        media.mediaVendor = VENDOR;
        media.description = title;
        media.mediaDuration = 5400;
        return media;
    }

    /**
     * Only id and name are set, and the tests above check that both reach the screen.
     */
    private static VodFolder folder(String id, String name) {
        VodFolder folder = new VodFolder();
        folder.id = id;
        folder.name = name;
        return folder;
    }

    private static void addFavourite(UserMediaInfo media) throws InterruptedException {
        // Opens the title's details and taps add, then waits until the page swaps to the remove
        // action.
        VodDetailsActivity details = open(VodDetailsActivity.class, AppNavigator.LINK_MEDIA_VOD_DETAILS, media, false);
        waitForDetails(details);
        details.findViewById(R.id.button_add_to_my_list_action).performClick();
        View remove = details.findViewById(R.id.button_remove_from_my_list_action);
        PlaybackStandIn.runMainLooperUntil(() -> remove.getVisibility() == View.VISIBLE, "the favourite");
    }

    /** Waits until the details page has drawn the title (with its buttons). */
    private static void waitForDetails(VodDetailsActivity details) throws InterruptedException {
        // The date label fills in with the rest of the title, so non-empty text means the details
        // have arrived.
        TextView duration = details.findViewById(R.id.fragment_media_details_label_date);
        PlaybackStandIn.runMainLooperUntil(() -> duration.getText().length() > 0, "the details");
    }

    /** A new start of the app on the same device: a new component, the products read again. */
    private static void restart() {
        // Order matters: the component is rebuilt first, the app is injected from it, and then the
        // products are read again.
        AppComponent.Injector.init(App.get());
        App.get().getAppComponent().inject(App.get());
        AppProducts.read();
    }

    private static BrowseVodFragment browse() {
        // The fragment needs a host activity. commitNow adds it at once, so getView is ready when
        // this returns.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BrowseVodFragment fragment = new BrowseVodFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static Intent started(String link, Object... params) {
        // A throwaway activity calls the navigator. Nothing is launched, and the intent it would
        // start is returned, or null if go started none.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new AppNavigatorImpl(caller).go(link, params);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, String link, Object... params) {
        // setup runs create, start and resume and makes the screen visible, so it is usable when
        // returned.
        return Robolectric.buildActivity(screen, started(link, params)).setup().get();
    }

    private static void waitFor(View root, String text) throws InterruptedException {
        // The awaited text also serves as the description of the wait.
        PlaybackStandIn.runMainLooperUntil(() -> texts(root).contains(text), text);
    }

    /** Clicks the view that takes the clicks of the text shown. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // Rows often put the listener on a container rather than the label, so the walk climbs the
        // parents until one has a listener. It expects some ancestor to have one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The texts shown under root, in layout order, after laying it out on a large screen. */
    private static List<String> texts(View root) {
        // Measuring and laying out at 3000 by 4000 px lets lists bind all the rows these tests
        // expect.
        root.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 3000, 4000);
        List<String> texts = new ArrayList<>();
        // No callback is passed, so only the texts are gathered.
        collect(root, texts, null);
        return texts;
    }

    private static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Keeps the first match in walk order only. If nothing matches, found.get(0) throws
        // IndexOutOfBoundsException.
        collect(root, new ArrayList<>(), view -> {
            if (found.isEmpty() && view.getText().toString().equals(text)) {
                found.add(view);
            }
        });
        return found.get(0);
    }

    private static void collect(View view, List<String> texts, java.util.function.Consumer<TextView> each) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden sections
        // never add texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so labels not yet filled do not appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (each != null) {
                each.accept((TextView) view);
            }
        }
        // Children are visited in index order after their parent, so a row holding a title and
        // then a price lists the title first, as the series list expects.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, each);
            }
        }
    }
}
