/*
 * Shows an error screen whose title and message come from the error code StartActivity left in its
 * static sError field. The close button just finishes this activity. The Play Store button opens
 * the store through Utils and then finishes, and it is visible only for an outdated-version error.
 */
package de.lorvovio.app.gry6tm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.lorvovio.app.gry6tm.lib.Utils;

public class ErrorActivity extends Activity {
	
	private Button buttonClose;
	private Button buttonPlayStore;
	private TextView textViewError;
	private Context context = this;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_error);
	    
	    buttonClose = (Button)findViewById(R.id.buttonClose);
	    buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ErrorActivity.this.finish();
			}
		});
	    
	    buttonPlayStore = (Button)findViewById(R.id.buttonPlayStore);
	    buttonPlayStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// context is this activity, so the store intent is started from it before it
				// finishes.
				Intent playStoreIntent = Utils.getPlayStoreIntent(context);
				context.startActivity(playStoreIntent);	
				ErrorActivity.this.finish();				
			}
		});
	    // Hidden by default, so only the "wrongversion" case below brings it back.
	    buttonPlayStore.setVisibility(View.GONE);
	    
	    String sTitle = null;
	    String sMsg   = null;
	    
	    // Several server codes share one message: "noapp", "noresponse" and "mysqli_connect_error"
	    // all show service unavailable, and any code not listed gets the unknown-error text.
	    switch (StartActivity.sError) {
		case "noapp":
		case "noresponse":
		case "mysqli_connect_error":
			sTitle = getResources().getString(R.string.error);
			sMsg   = getResources().getString(R.string.service_not_available);
			break;
		case "appinactive":
			sTitle = getResources().getString(R.string.error);
			sMsg   = getResources().getString(R.string.access_denied);
			break;		
		case "wrongversion":
			sTitle = getResources().getString(R.string.obsolete_version);
			sMsg   = getResources().getString(R.string.new_version);
			buttonPlayStore.setVisibility(View.VISIBLE);
			break;	
		default:
			sTitle = getResources().getString(R.string.error);
			sMsg   = getResources().getString(R.string.unknown_error);
			break;	
		}
	    
	    if (sTitle != null || sMsg != null) {
	    	textViewError = (TextView)findViewById(R.id.textViewError);
	    	textViewError.setText(sMsg);
		    setTitle(sTitle);
	    }
	}	
}
