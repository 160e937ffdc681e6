/*
 * Shows two swipeable tabs, expired cards and expired vouchers, using a ViewPager linked to a
 * TabLayout. Above them sits a toolbar whose up button closes the activity.
 */
package com.meldelix.singapore.wallettab;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.R;

import java.util.ArrayList;

public class WalletExpiredActivity extends BaseActivity {

  private SectionsPagerAdapter mSectionsPagerAdapter;
  private ViewPager mViewPager;
  private TextView mTxtActivityTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_walletexpired);

    generateActionToolbar();
  }

  /**
   * setSupportActionBar must run before getSupportActionBar, or the latter would not return this
   * toolbar. The toolbar title is blanked, and the separate title view is only looked up here.
   */
  private void generateActionToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    this.mTxtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);

    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    mViewPager = (ViewPager) findViewById(R.id.container_walletexpired);
    mViewPager.setAdapter(mSectionsPagerAdapter);
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_walletexpired);
    tabLayout.setupWithViewPager(mViewPager);
    setSupportActionBar(toolbar);

    // Show the Up button in the action bar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_walletexpired, menu);
    return true;
  }

  /**
   * The up button finishes the activity, and the item is still passed on to the superclass
   * afterwards.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == android.R.id.home) {
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
   * one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * These two lists are filled side by side in the constructor. The fragment at each index
     * belongs with the title at the same index, so both lists must always grow together.
     */
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    ArrayList<String> tabTitleList = new ArrayList<>();

    /**
     * Creates both tab fragments up front; getItem hands back these same instances instead of
     * making new ones.
     */
    SectionsPagerAdapter(FragmentManager fm) {
      super(fm);

      fragmentList.add(WalletExpiredCardFragment.newInstance());
      tabTitleList.add(getString(R.string.cards_caps));

      fragmentList.add(WalletExpiredVoucherFragment.newInstance());
      tabTitleList.add(getString(R.string.vouchers_caps));
    }

    @Override
    public Fragment getItem(int position) {
      // getItem is called to instantiate the fragment for the given page.
      return fragmentList.get(position);
    }

    @Override
    public int getCount() {
      // Show 2 total pages.

      return tabTitleList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

      return tabTitleList.get(position);
    }
  }
}
