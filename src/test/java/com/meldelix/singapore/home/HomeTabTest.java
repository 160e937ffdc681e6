/*
 * Checks that the My ID tab button moves the tab pager to page 5 and sets the title to Home. It
 * also checks that the home fragment's header text uses the bundled JosefinSans SemiBold font.
 */
package com.meldelix.singapore.home;

import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.SessionTest;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import static org.junit.Assert.assertEquals;

public class HomeTabTest extends SessionTest {

    @Test
    public void myIdButtonShowsTheHomePageWithItsFonts() {
        ConsumerTabActivity tabs = openTabs();
        click(tabs, R.id.layoutTabButtonMyID);

        assertEquals(5, ((ViewPager) tabs.findViewById(R.id.container_consumertab)).getCurrentItem());
        assertEquals("Home", ((TextView) tabs.findViewById(R.id.txtActivityTitle)).getText().toString());
        // The pager holds several fragments, so the header is found through the first HomeFragment
        // in the fragment manager.
        TextView header = tabs.getSupportFragmentManager().getFragments().stream().filter(HomeFragment.class::isInstance)
                .findFirst().get().getView().findViewById(R.id.textView);
        Typeface font = header.getTypeface();
        // ShadowTypeface records the asset path the typeface was made from, which is how the font
        // is identified here.
        assertEquals("fonts/JosefinSans-SemiBold.ttf", ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
    }
}
