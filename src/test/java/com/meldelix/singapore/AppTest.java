package com.meldelix.singapore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.meldelix.singapore.utilities.object.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh backend stand-in for each test, and helpers that wait for the
 * app's background tasks (they run on real threads and post their results to the main looper).
 */
@RunWith(RobolectricTestRunner.class)
// Robolectric's Conscrypt provider breaks the JDK's own TLS, which the app and the stand-in use.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    protected Backend backend;
    protected Store store;
    /** How long slow() holds replies back; once it was called, a step on the main thread that takes as long fails the test. */
    private static final long SLOW_REPLY_MILLIS = 4000;
    private static boolean slowed;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        store = backend.store();
        slowed = false;
    }

    /** Holds the command's replies back for four seconds, as a slow network would; the main thread must not wait for them. */
    protected void slow(String command) {
        backend.delays.put(command, SLOW_REPLY_MILLIS);
        slowed = true;
    }

    /** Runs the step; once slow() was called, fails when it took as long as a held-back reply (it waited for one). */
    protected static void onMainThread(Runnable step) {
        long start = System.currentTimeMillis();
        step.run();
        if (slowed && System.currentTimeMillis() - start >= SLOW_REPLY_MILLIS) {
            fail("the main thread waited for a slow reply");
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                onMainThread(() -> shadowOf(Looper.getMainLooper()).idle());
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app's AsyncTasks queued so far (they run one after another) have run. */
    protected static void awaitQueuedTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for an alert dialog (the app's or the support library's) and returns its message. */
    protected static String waitForAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** Starts the activity the intent names, as the system would. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        List<T> activity = new ArrayList<>();
        onMainThread(() -> activity.add(Robolectric.buildActivity(type, intent).setup().get()));
        return activity.get(0);
    }

    /** The page of this type that a pager of the activity or of one of its fragments made. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        onMainThread(view::performClick);
    }

    /** A field of an object of the app or of a library (what the system or a sign-in service would reach). */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The stand-in's program of that title. */
    protected Store.Program program(String title) {
        return store.programs.stream().filter(program -> program.title.equals(title)).findFirst().get();
    }

    /** The program of that title as the app stored it, or null. */
    protected static Program stored(String title) {
        return Program.listAll(Program.class).stream().filter(program -> program.getProgramTitle().equals(title)).findFirst().orElse(null);
    }

    /** The date this many days from today, as the server writes expiry dates (dd-MM-yyyy). */
    protected static String inDays(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
    }

    /** The system's media scanner, which gives the camera intent a content Uri (its path the file's) for a file Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
            return scanned;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
