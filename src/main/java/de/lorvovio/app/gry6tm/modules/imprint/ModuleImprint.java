/*
 * Shows an imprint screen: the fragment holds a JSON parameter object, reads address and contact
 * strings from it when its view is built, and hides each text view whose value is null. It also
 * hides the postal or contact group when every value in that group is null. The attached activity,
 * kept in onAttach, supplies the app version name and the external UUID shown at the end. onAttach
 * must run before onCreateView, which the fragment lifecycle ensures.
 */
package de.lorvovio.app.gry6tm.modules.imprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.lorvovio.app.gry6tm.R;
import de.lorvovio.app.gry6tm.json.JsonConfig;
import de.lorvovio.app.gry6tm.lib.PackageInfos;

import org.json.JSONException;
import org.json.JSONObject;

// Klasse für das Impressum
@SuppressLint("ValidFragment")
public class ModuleImprint extends SherlockFragment {

	/**
	 * Set in onAttach and passed to PackageInfos and JsonConfig in onCreateView; null until the
	 * fragment is attached.
	 */
	private FragmentActivity context = null;

	private String uuid = null;
	private String name = null;
	private JSONObject parameter = new JSONObject();
	/**
	 * Each imprint value stays null until it is read from parameter, and a null value means its
	 * text view is hidden.
	 */
	private String imprintFirm = null;
	private String imprintName = null;
	private String imprintStreet = null;
	private String imprintPostal = null;
	private String imprintFon = null;
	private String imprintFax = null;
	private String imprintMobil = null;
	private String imprintMail = null;
	private String imprintWeb = null;
	private String imprintInfo = null;

	/**
	 * Android needs a public no-argument constructor to re-create the fragment; this one leaves
	 * uuid and name null and parameter empty, so every given field is hidden.
	 */
	public ModuleImprint() {

	}

	/**
	 * Keeps the given parameter object itself; its values are read later in onCreateView, not
	 * here. The platform re-creates fragments through the no-argument constructor, so these
	 * arguments are not restored then.
	 */
	public ModuleImprint(String uuid, String name, JSONObject parameter) {

		this.name = name;
		this.uuid = uuid;
		this.parameter = parameter;

	}

	/**
	 * The cast fails with a ClassCastException when the host activity is not a FragmentActivity.
	 */
	@Override
	public void onAttach(Activity activity) {

		// Activity als FragmentActivity merken
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Impressum Layout
		View rootView = inflater.inflate(R.layout.module_imprint, container, false);

		// Parameter einlesen
		try {

			// getString throws JSONException on a missing key, so reading stops at the first
			// absent key and every later field stays null. For example, with frim, name and street
			// present but postal missing, mail and web are also left null. The key must be written
			// "frim" in the configuration to match.
			this.imprintFirm = this.parameter.getString("frim");
			this.imprintName = this.parameter.getString("name");
			this.imprintStreet = this.parameter.getString("street");
			this.imprintPostal = this.parameter.getString("postal");
			this.imprintMail = this.parameter.getString("mail");
			this.imprintWeb = this.parameter.getString("web");
		}
		catch (JSONException e) {
			// The exception is only printed; the view is still built from whichever fields were
			// read before it.
			e.printStackTrace();
		}

		// Nötige Views zusammensuchen

		// Postal
		LinearLayout linearLayoutPostal = (LinearLayout) rootView.findViewById(R.id.linearLayoutPostal);

		TextView textViewFirm = (TextView) rootView.findViewById(R.id.firm);
		TextView textViewName = (TextView) rootView.findViewById(R.id.name);
		TextView textViewStreet = (TextView) rootView.findViewById(R.id.street);
		TextView textViewPostal = (TextView) rootView.findViewById(R.id.postal);
		TextView textViewInfo = (TextView) rootView.findViewById(R.id.info);

		// Contact
		LinearLayout linearLayoutContact = (LinearLayout) rootView.findViewById(R.id.linearLayoutContact);

		TextView textViewFon = (TextView) rootView.findViewById(R.id.fon);
		TextView textViewFax = (TextView) rootView.findViewById(R.id.fax);
		TextView textViewMobil = (TextView) rootView.findViewById(R.id.mobil);
		TextView textViewMail = (TextView) rootView.findViewById(R.id.mail);
		TextView textViewWeb = (TextView) rootView.findViewById(R.id.web);

		// Dev
		TextView version = (TextView) rootView.findViewById(R.id.version);
		TextView extUUID = (TextView) rootView.findViewById(R.id.extUUID);

		// Layout für Postal einblenden oder nicht
		if (this.imprintFirm == null && this.imprintName == null && this.imprintStreet == null && this.imprintPostal == null) {

			// The address block disappears only when all four address values are null; imprintInfo
			// is not part of this check.
			linearLayoutPostal.setVisibility(View.GONE);
		}
		else {

			linearLayoutPostal.setVisibility(View.VISIBLE);
		}

		// Postal Daten anzeigen wenn vorhanden
		if (this.imprintFirm != null) {

			// Firma
			textViewFirm.setText(this.imprintFirm);
		} else textViewFirm.setVisibility(View.GONE);

		if (this.imprintName != null) {

			// Namen
			textViewName.setText(this.imprintName);
		} else textViewName.setVisibility(View.GONE);

		if (this.imprintStreet != null) {

			// Strasse
			textViewStreet.setText(this.imprintStreet);
		} else textViewStreet.setVisibility(View.GONE);

		if (this.imprintPostal != null) {

			// Postleitzahl
			textViewPostal.setText(this.imprintPostal);
		} else textViewPostal.setVisibility(View.GONE);

		if (this.imprintInfo != null) {

			// Info
			textViewInfo.setText(this.imprintInfo);
		} else textViewInfo.setVisibility(View.GONE);

		// Layout für Contact einblenden oder nicht
		if (this.imprintFon == null && this.imprintFax == null && imprintMobil == null && imprintMail == null && imprintWeb == null) {

			// Hidden only when all five contact values are null. With only mail set, for example,
			// the block stays visible and the fon, fax, mobil and web views are hidden one by one
			// below.
			linearLayoutContact.setVisibility(View.GONE);
		}
		else {

			linearLayoutContact.setVisibility(View.VISIBLE);
		}

		// Contact Daten anzeigen wenn vohanden
		if (this.imprintFon != null) {

			// Fon
			textViewFon.setText(this.imprintFon);
		} else textViewFon.setVisibility(View.GONE);

		if (this.imprintFax != null) {

			// Fax
			textViewFax.setText(this.imprintFax);
		} else textViewFax.setVisibility(View.GONE);

		if (this.imprintMobil != null) {

			// Mobil
			textViewMobil.setText(this.imprintMobil);
		} else textViewMobil.setVisibility(View.GONE);

		if (this.imprintMail != null) {

			// Mail
			textViewMail.setText(this.imprintMail);
		} else textViewMail.setVisibility(View.GONE);

		if (this.imprintWeb != null) {

			// Web
			textViewWeb.setText(this.imprintWeb);
		} else textViewWeb.setVisibility(View.GONE);

		// Versionsnummer ermitteln
		version.setText(PackageInfos.getVersionName(this.context));

		// eindeutige ID
		extUUID.setText(JsonConfig.getExtUUID(this.context));

		// inflate was called with attachToRoot false, so the framework adds this view to container
		// itself.
		return rootView;
	}
}
