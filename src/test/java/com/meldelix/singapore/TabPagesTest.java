package com.meldelix.singapore;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Base of the banner, rewards catalog and inbox tab tests: Ann's tabs (SessionTest) and their pages' lists. */
public abstract class TabPagesTest extends SessionTest {

    /** The tab page of this type, as the pager made it. */
    protected <T extends Fragment> T page(Class<T> type) {
        return page(tabs.get(), type);
    }

    /** Runs the main looper's tasks that fall due within this time (the app's delayed posts). */
    protected static void idleFor(long millis) {
        onMainThread(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)));
    }

    /** Waits until the list has the row at this position laid out, and returns its view. */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page a web view of the app loads, as the stand-in serves it. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
