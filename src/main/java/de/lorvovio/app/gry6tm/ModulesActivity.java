/*
 * Hosts the module screens, with a side menu fragment in menu_frame and the chosen module in
 * content_frame. switchContent swaps the module, sets the title and hides the menu. toggle and the
 * home button show or hide the menu frame by its visibility alone, so menuFrame has to be found in
 * onCreate before either of them runs.
 */
package de.lorvovio.app.gry6tm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the side menu (MenuListFragment) beside the content frame. The menu starts closed; the
 * home button and toggle() open and close it.
 */
public class ModulesActivity extends SherlockFragmentActivity {

	/**
	 * GONE means closed and VISIBLE means open; no other state is kept for the menu.
	 */
	private View menuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modules);

		menuFrame = findViewById(R.id.menu_frame);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The menu loads the first module into the content frame
		if (savedInstanceState == null) {
			// The menu is added only on a fresh start, because after re-creation the fragment
			// manager restores it, and adding it again would give a second instance.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new MenuListFragment()).commit();
		}
	}

	public void switchContent(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		setTitle(title);
		// Choosing a module always closes the menu, whatever state it was in before.
		menuFrame.setVisibility(View.GONE);
	}

	public void toggle() {
		if (menuFrame.getVisibility() == View.VISIBLE) {
			menuFrame.setVisibility(View.GONE);
		} else {
			menuFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
