/*
 * Shows a fixed no-connection screen whose only control, buttonClose, finishes the activity and so
 * returns to whatever lies below it in the task.
 */
package de.lorvovio.app.gry6tm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Tells the user that the app could not reach its server.
 */
public class NoConnectionActivity extends Activity {

	private Button buttonClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_no_connection);

	    buttonClose = (Button)findViewById(R.id.buttonClose);
	    buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The outer instance is named because this, inside the listener, is the anonymous
				// class.
				NoConnectionActivity.this.finish();
			}
		});
	}
}
