/*
 * Settings screen for a customer-facing display role: it chooses a presentation channel and
 * toggles showing tips, default text and images. instance() configures the fragment through
 * setters with a kitchen type, a port and the application. onSaveInstanceState and onCreate carry
 * the kitchen type and port across recreation. onCreateView loads the active channels ordered by
 * number, puts noChannel first, preselects the kitchen type's current channel and attaches the
 * listeners. Choosing a channel stores it on kitchenType, passes it to PBKDSUtils.addKDS and
 * refreshes the presentation. It goes through the web interface when one is set, otherwise through
 * the client display and order activities.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.adapters.kitchen.PresentationHandler;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.sync.server.KitchenServer;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.welroria.generated.PresentationChannelTableWelroRia;

public class CfdRoleFragment extends AbstractSettingsFragment {

	@BindView(R.id.channel)
	Spinner					channel;
	@BindView(R.id.image_show_checkbox)
	CheckBox				imageShowCheckbox;
	@BindView(R.id.default_text_checkbox)
	CheckBox				defaultTextCheckbox;
	@BindView(R.id.tip_checkbox)
	CheckBox				tipCheckbox;

	/**
	 * Index 0 is noChannel and later indexes follow the query order. This matches the spinner
	 * positions one to one.
	 */
	public List				channels;
	/**
	 * Set only through setWebInteface. While null, a channel change updates the activities
	 * instead.
	 */
	public KitchenServerWebInterface	webInterface;
	/**
	 * Comes from instance(), or from getApp() after recreation. It is used as the spinner
	 * adapter's context and to send broadcasts.
	 */
	public GalmelorApplication	application;
	public KitchenType		kitchenType;
	public int				port;
	// First spinner entry, meaning no presentation channel is used
	public final PresentationChannel	noChannel				= new PresentationChannel(UUID.fromString("77777777-7777-7777-7777-777777777777"));

	public AdapterView.OnItemSelectedListener channelSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The position maps straight to channels because the spinner items were built from
				// the same list in the same order.
				PresentationChannel ch = (PresentationChannel) channels.get(position);
				kitchenType.setChannel(ch);
				// The channel is set on kitchenType first, so addKDS receives the kitchen type
				// carrying the new channel.
				PBKDSUtils.addKDS(port, kitchenType);
				// This branch casts to KitchenServer and PresentationHandler. A failed cast, like
				// any other exception here, is caught and logged below.
				if(webInterface != null){
					((PresentationHandler) ((KitchenServer) webInterface).getOrdersHandler()).setChannel(ch);
					((PresentationHandler) ((KitchenServer) webInterface).getOrdersHandler()).refreshPresentation();
				}else{
					// The client display and the base order activity are each refreshed only if
					// present, so either may be skipped.
					ClientDisplayActivity activity = getApp().getBistroActivity(ClientDisplayActivity.class);
					if(activity != null && activity.getPresentationHandler() != null){
						activity.getPresentationHandler().setChannel(ch);
						activity.getPresentationHandler().refreshPresentation();	
					}
					BaseOrderActivity baseActivity = getApp().getBaseOrderActivity();
					if(baseActivity != null){
						baseActivity.refreshPresentation(ch);
					}
				}
			}catch(Exception e){
				// An exception is only logged. The spinner keeps the new selection even if the
				// change was applied only in part.
				Log.e("GalmeLor", e.toString(), e);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// One listener serves all three checkboxes, told apart by the button that fired. A tip
			// change only writes its preference and sends no broadcast.
			if(buttonView.equals(defaultTextCheckbox)){
				PBLPreferencesUtils.putDefaultText(isChecked);
				Intent intent = new Intent();
				intent.setAction("action_cfd_default_text");
				// The preference is written before the broadcast, so a receiver that reads it sees
				// the new value.
				application.sendBroadcast(intent);
			}else if(buttonView.equals(tipCheckbox)){
				PBLPreferencesUtils.putShowTip(isChecked);
			}else if(buttonView.equals(imageShowCheckbox)){
				PBLPreferencesUtils.putShowImages(isChecked);
				Intent intent = new Intent();
				intent.setAction("action_cfd_show_images");
				application.sendBroadcast(intent);
			}
		}

	};

	/**
	 * Fragment is configured through setters, not arguments; onSaveInstanceState keeps these
	 * values for onCreate when the system recreates it.
	 */
	public static CfdRoleFragment instance(KitchenType kitchenType, GalmelorApplication application) {
		CfdRoleFragment fragment = new CfdRoleFragment();
		fragment.setKitchenType(kitchenType);
		fragment.setPort(Constants.PRESENTATION_TYPE_PORT);
		fragment.setApp(application);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only after recreation: fields set by instance() are gone, so application is taken from
		// getApp(). kitchenType and port come from the bundle. webInterface is not restored and
		// stays null.
		if (savedInstanceState != null) {
			application = getApp();
			kitchenType = (KitchenType) savedInstanceState.getSerializable("bundle_kitchen_type");
			port = savedInstanceState.getInt("bundle_port");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable requires KitchenType to be Serializable.
		outState.putSerializable("bundle_kitchen_type", kitchenType);
		outState.putInt("bundle_port", port);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_other_cfd_role, container, false);
		ButterKnife.bind(this, view);

		// The returned list must be mutable, because noChannel is inserted at its front next.
		channels = PresentationChannelTableWelroRia.get("active=1", "number ASC");

		channels.add(0, noChannel);
		String[] items = new String[channels.size()];
		// Defaults to the first real channel, or to 0 when noChannel is the only entry. Example:
		// [noChannel, A #1, B #2] with kitchenType on B gives the items "name", "A - 1" and "B -
		// 2" and selects 2. With no match, position 1 (A) stays selected.
		int secondPosition = 1;
		// The name must be set before the loop, because item 0 shows just that name with no
		// number.
		noChannel.setName(getString(R.string.cfd_without_presentation));
		if (channels.size() == 1) {
			secondPosition = 0;
		}
		for (int i = 0; i < items.length; i++) {
			if (i == 0) {
				items[i] = ((PresentationChannel) channels.get(i)).getName();
			} else {
				items[i] = ((PresentationChannel) channels.get(i)).getName() + " - " + ((PresentationChannel) channels.get(i)).getNumber();
			}
			// kitchenType must be non-null here. It comes from instance() or from the restored
			// bundle.
			if (((PresentationChannel) channels.get(i)).equals(kitchenType.getChannel())) {
				secondPosition = i;
			}
		}

		ArrayAdapter adapter = new ArrayAdapter<String>(application, R.layout.spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_settings_dropdown_item);
		channel.setAdapter(adapter);
		// The selection is set before the listener is attached. A Spinner may still report it
		// after layout, which re-applies the same channel.
		channel.setSelection(secondPosition);
		channel.setOnItemSelectedListener(channelSelectedListener);

		// The stored values load before the listeners are attached, so loading them neither writes
		// preferences nor broadcasts.
		tipCheckbox.setChecked(PBLPreferencesUtils.isShowTip());
		defaultTextCheckbox.setChecked(PBLPreferencesUtils.isDefaultText());
		imageShowCheckbox.setChecked(PBLPreferencesUtils.isShowImages());
		
		PBDisplayUtils.fixCheckboxMargins(tipCheckbox, getApp());
		PBDisplayUtils.fixCheckboxMargins(imageShowCheckbox, getApp());
		PBDisplayUtils.fixCheckboxMargins(defaultTextCheckbox, getApp());
		
		tipCheckbox.setOnCheckedChangeListener(checkedChangeListener);
		defaultTextCheckbox.setOnCheckedChangeListener(checkedChangeListener);
		imageShowCheckbox.setOnCheckedChangeListener(checkedChangeListener);
		
		return view;
	}

	public int getPort() {
		return port;
	}

	public KitchenType getKitchenType() {
		return kitchenType;
	}

	public void setApp(GalmelorApplication app) {
		this.application = app;
	}

	public void setKitchenType(KitchenType kitchenType) {
		this.kitchenType = kitchenType;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * This is the only way webInterface is set. It must be called before a channel is picked for
	 * the web-interface branch to run.
	 */
	public void setWebInteface(KitchenServerWebInterface webInterface) {
		this.webInterface = webInterface;
	}

}
