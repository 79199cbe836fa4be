/*
 * Asserts nothing. It starts StartActivity, follows the intent that StartActivity fires into
 * ModulesActivity, forces the side menu visible, and prints to standard output the title, the menu
 * rows, the planner's summary text views and the planner's list rows. print renders each adapter
 * row fresh, and texts walks that row's view tree depth first, collecting each TextView's text in
 * layout order.
 */
package de.lorvovio.app.gry6tm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would and prints what its screen shows:
 * mvn -q test -Dtest=Launch
 */
public class Launch extends AppTestCase {

	@Test
	public void launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The activity is not really started; the captured intent is passed on so that
		// ModulesActivity starts with StartActivity's own intent rather than a bare one.
		Intent next = shadowOf(start).getNextStartedActivity();
		ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class, next).setup().get();
		modules.findViewById(R.id.menu_frame).setVisibility(View.VISIBLE);

		System.out.println("Title: " + modules.getTitle());
		System.out.println("Side menu:");
		print((ListView) modules.findViewById(android.R.id.list), "  ");
		System.out.println("Planner:");
		for (int id : new int[] { R.id.textViewBuilderText, R.id.textViewBuilder, R.id.textViewGold,
				R.id.textViewElixir, R.id.textViewDarkElixir, R.id.textViewTime }) {
			System.out.print("  " + ((TextView) modules.findViewById(id)).getText());
		}
		System.out.println();
		print((ListView) modules.findViewById(R.id.listview), "  ");
	}

	private static void print(ListView list, String indent) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder(indent);
			// A null convertView makes the adapter inflate a new row each time, so earlier rows
			// are never recycled into later ones.
			texts(list.getAdapter().getView(i, null, list), row);
			System.out.println(row);
		}
	}

	private static void texts(View view, StringBuilder row) {
		if (view instanceof TextView) {
			// A TextView subclass such as Button counts as text and its children are not walked;
			// two spaces separate the texts in a row.
			row.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
