/*
 * Drives FavoriteRepository against its Room database under Robolectric. Writes go through
 * Completables that the test subscribes to and waits on, and results are read from the LiveData
 * lists it observes. waitFor pumps the main looper between short sleeps so that posted updates
 * arrive; each emission is appended to a list, and the last element is the current state. The
 * single test checks four behaviours: ordering newest favoriteAt first, the favorites-only filter,
 * replacement on a repeated iid, and deletion by iid.
 */
package app.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import cn.velratix.live.video.wallpapers.models.VideoAndImage;

import io.reactivex.Completable;
import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Favorites kept in the Room database, through the repository the view model uses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoriteRepositoryTest {

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper each
     * round so that posted LiveData updates are delivered. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void run(Completable c) throws InterruptedException {
        TestObserver<Void> t = c.test();
        // Waiting for either outcome makes an error end the wait at once instead of timing out;
        // assertComplete then fails on that error.
        waitFor(() -> t.completions() + t.errorCount() > 0);
        t.assertComplete();
    }

    private static VideoAndImage item(String iid, long at, boolean fav) {
        VideoAndImage v = new VideoAndImage();
        v.iid = iid;
        v.id = "id" + iid;
        // Fixed values in the non-key columns let the test check that each one survives a round
        // trip through the database.
        v.cat = 21;
        v.thumbUrl = "http://h/" + iid + ".jpg";
        v.aspect = 0.5;
        v.favoriteAt = at;
        v.isFavorite = fav;
        return v;
    }

    private static List<String> iids(List<VideoAndImage> list) {
        List<String> out = new ArrayList<>();
        // Rows other tests may have left in the shared database are skipped.
        for (VideoAndImage v : list) if (v.iid.startsWith("t3")) out.add(v.iid);
        return out;
    }

    /** Kept as a screen's lifecycle owner keeps them: Room tells only a LiveData that is held. */
    private final List<LiveData<?>> observed = new ArrayList<>();

    private <T> List<List<T>> observe(LiveData<List<T>> data) {
        List<List<T>> seen = new ArrayList<>();
        // Adding the LiveData to the held list keeps a reference to it for the whole test.
        observed.add(data);
        // Each emission is appended, so the last element is the most recent list.
        data.observeForever(seen::add);
        return seen;
    }

    @Test
    public void favoritesAreKeptOrderedFilteredReplacedAndDeleted() throws Exception {
        FavoriteRepository repo = new FavoriteRepository(RuntimeEnvironment.getApplication());
        List<List<VideoAndImage>> all = observe(repo.getAll());
        List<List<VideoAndImage>> favs = observe(repo.getFavorites());
        waitFor(() -> !all.isEmpty() && !favs.isEmpty());
        // Only rows with the test's prefix count, so this holds even if the shared database
        // already has other rows.
        assertTrue(iids(all.get(all.size() - 1)).isEmpty());

        run(repo.addFavorite(item("t3a", 100, true)));
        run(repo.addFavorite(item("t3b", 300, false)));
        run(repo.addFavorite(item("t3c", 200, true)));
        waitFor(() -> iids(all.get(all.size() - 1)).size() == 3);
        List<VideoAndImage> rows = all.get(all.size() - 1);
        // The expected order t3b, t3c, t3a follows favoriteAt 300, 200, 100, newest first,
        // whatever each row's isFavorite flag.
        assertEquals(List.of("t3b", "t3c", "t3a"), iids(rows));
        VideoAndImage a = rows.stream().filter(v -> v.iid.equals("t3a")).findFirst().get();
        assertEquals("idt3a", a.id);
        assertEquals(21, a.cat);
        assertEquals(0.5, a.aspect, 0);
        assertEquals("http://h/t3a.jpg", a.thumbUrl);
        assertTrue(a.isFavorite);
        // A set is compared because the order within the favorites list is not checked here.
        waitFor(() -> new HashSet<>(iids(favs.get(favs.size() - 1))).equals(Set.of("t3a", "t3c")));

        // Same iid replaces the row: a moves to the top and leaves the favorites.
        run(repo.addFavorite(item("t3a", 400, false)));
        // t3a now has favoriteAt 400, the highest, so it leads: 400, 300, 200.
        waitFor(() -> iids(all.get(all.size() - 1)).equals(List.of("t3a", "t3b", "t3c")));
        // With isFavorite now false, t3a drops out of the favorites, leaving only t3c.
        waitFor(() -> iids(favs.get(favs.size() - 1)).equals(List.of("t3c")));

        // Deleting matches the iid only.
        VideoAndImage byIid = new VideoAndImage();
        byIid.iid = "t3c";
        run(repo.removeFavorite(byIid));
        waitFor(() -> iids(all.get(all.size() - 1)).equals(List.of("t3a", "t3b")));
        // Removing t3c empties the favorites, since t3a lost its flag in the replacement.
        waitFor(() -> iids(favs.get(favs.size() - 1)).isEmpty());
    }
}
