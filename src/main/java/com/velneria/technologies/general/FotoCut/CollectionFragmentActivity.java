/*
 * Hosts two CollectionActivity pages in a ViewPager under a two-tab TabWidget: page 0 shows the
 * grab folder and page 1 the result folder. Tab taps reach setCurrentTab through the TabItem
 * delegate, and swipes reach onPageSelected. Both move the pager, paint the chosen tab orange and
 * paint the other tab gray. The back view sets result code 1 and finishes the activity.
 */
package com.velneria.technologies.general.FotoCut;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;

import com.velneria.technologies.general.SnowCommon.common.util.TabItem;

public class CollectionFragmentActivity extends FragmentActivity implements TabItem.TabItemDelegate {
	private ViewPager mViewPager;
	private TabWidget mTabWidget;
	private PagerAdapter mPagerAdapter;
	
	int orange,gray;
	/**
	 * The placeholder titles are replaced with resource strings in onCreate. The array's length
	 * fixes the size of mBtnTabs and the pager's page count.
	 */
	private String addresses[] = {"GRAB","COLLECTION"};

	private TabItem mBtnTabs[] = new TabItem[addresses.length];
	CollectionFragmentActivity self = this;
	CollectionActivity backup;
	CollectionActivity backCollection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_fragment);

		orange = self.getResources().getColor(R.color.orange_n);
		gray = self.getResources().getColor(R.color.gray_time);
		String grab = getResources().getString(R.string.grab);
		String	collection = getResources().getString(R.string.result);
		addresses[0]= grab;
		addresses[1]= collection;
		mTabWidget = findViewById(R.id.tabWidget1);
		mTabWidget.setStripEnabled(false);
		mBtnTabs[0] = new TabItem(addresses[0],self,0);
		mBtnTabs[0].setDelegate(this);
		mTabWidget.addView(mBtnTabs[0].getView());
		mBtnTabs[0].setOnClickListener();
		
		mBtnTabs[1] = new TabItem(addresses[1],self,1);
		mBtnTabs[1].setDelegate(this);
		mTabWidget.addView(mBtnTabs[1].getView());
		mBtnTabs[1].setOnClickListener();

		//Pager items:
		mViewPager = findViewById(R.id.viewPager1);

		mPagerAdapter  = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// A limit of 3 is more than the two pages, so neither fragment's view is torn down while
		// swiping between them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(0);

		// Starts with the first tab highlighted, matching the page selected just above.
		setColor(orange,gray,gray, 0, 8, 8);
		View overflow = findViewById(R.id.collection_back);
		 overflow.setOnClickListener(new View.OnClickListener(){

	        	@Override
	        	public void onClick(View v) {
	        		 Intent i = new Intent();
					 setResult(1, i);
	        		 finish();
	        	 }
	          }
	        );
	}

	/**
	 * Only the first two colors and visibilities are applied, one pair for each tab.
	 */
	public void setColor(int a,int b,int c, int vis1, int vis2, int vis3){
		mBtnTabs[0].setNameColor(a, vis1);
		mBtnTabs[1].setNameColor(b, vis2);
	}
	//Implementation of TabItem Delegate:
	@Override
	public void setCurrentTab(int tabNumber){
		// Tab numbers other than 0 and 1 change nothing.
		if(tabNumber == 0)
		{
			mViewPager.setCurrentItem(0);
			setColor(orange, gray, gray, View.VISIBLE, View.GONE, View.GONE);
		}
		else if (tabNumber == 1) {
			mViewPager.setCurrentItem(1);
			setColor(gray, orange, gray, View.GONE, View.VISIBLE, View.GONE);
		}
	}

	//Implementation of ViewPager Pager adapter:
	private class MyPagerAdapter extends FragmentStatePagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions other than 0 and 1 return null; getCount keeps the pager within those two.
		 */
		@Override
		public Fragment getItem(int pos) {
			Fragment fr = null;
			switch (pos) {
			 case 0: { 
				
				 // The fragments are cached in fields so the same instance is returned for each
				 // position. FragmentStatePagerAdapter may still restore its own instances after a
				 // state restore; those skip setGrab and read the flag from their saved state.
				 if(backup == null)
				 {
					 backup = new CollectionActivity();
					 backup.setGrab(true);
				 }
				fr = backup;
				 }
				
			 break;
				 case 1:{
					 
					 
					 if(backCollection == null)
					 {
						 backCollection = new CollectionActivity();
						 backCollection.setGrab(false);
					 }
					 fr = backCollection;
				 }

				 break;
			 }
			 return fr;
		}

		@Override
		public int getCount() {
			return addresses.length;
		}
	}
	//Implementation of ViewPager Page change listener:
		private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int pos) {}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Repeats the coloring done in setCurrentTab, so after a swipe the highlighted tab
				// matches the visible page.
				if (index == 0) {
					mViewPager.setCurrentItem(0);
					
					setColor(orange, gray, gray, View.VISIBLE, View.GONE, View.GONE);
				} else if (index == 1) {
					mViewPager.setCurrentItem(1);
					
					setColor(gray, orange, gray, View.GONE, View.VISIBLE, View.GONE);
				}
			}
	};


	

}
