/*
 * Runs a screen for editing the user's shipping address. On creation it starts two requests, one
 * for the saved address and one for the list of countries with their states, and keeps a loading
 * dialog up until both have reported back. The country and state fields open pickers fed by that
 * list, and picking a country swaps in that country's states. Save copies the form into the
 * address object and checks it with StaticDeclare.checkShippingAddress before posting it. On
 * success it stores the address in StaticDeclare, then either opens the payment screen for a
 * first-time shopper or returns the address as the activity result.
 */
package io.influx.proxima.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.model.Address;
import io.influx.proxima.model.AddressBean;
import io.influx.proxima.model.ShippingAddress;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.SharePerferenceUtils;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EditAddressActivity extends BaseAppActivity implements OnClickListener {
	/**
	 * Intent extra key read in onCreate and declared in getDeclares. When true, the title changes
	 * and a successful save moves on to EditPaymentActivity instead of returning a result.
	 */
	public static final String edit_address_first_time_shopping_name = "edit_address_first_time_shopping_name";
	/**
	 * Result extra key under which the saved ShippingAddress is handed back with RESULT_OK.
	 */
	public static final String edit_address_result = "edit_address_result";
	private View rootView;
	private boolean isFirstTimeShopping = false;
	/**
	 * Country entries from the address list request. Index i here matches index i in strCountry,
	 * which the country picker relies on.
	 */
	private List<AddressBean> addressBeanList;
	private ImageButton leftmenu, rightmenu;
	private TextView titleView;
	private RelativeLayout topBarBg;

	private View addressEditLayout;
	private EditText addressEditFirstName, addressEditLastName, addressEditPhone, addressEditEmail, addressEditAddress, addressEditCity;
	private TextView addressEditCountry, addressEditState;

	private EditText addressEditZip;
	private ScrollView scrollView;
	private TextView addressEditButton;
	private View vSaveBtn;
	private ShippingAddress shippingAddress;
	/**
	 * Picker items: strCountry holds every country name, and strState holds the states of the
	 * selected country, or of the first country until one is picked.
	 */
	public String[] strCountry, strState;
	/**
	 * Holds the country names before they become strCountry. initAddress clears it before
	 * initSpinner appends to it again.
	 */
	public List<String> listCountry = new LinkedList<String>();
	private LoadingDialog loading;
	/**
	 * Number of loads that must report to checkInitOk before the content is shown: the shipping
	 * address and the country list.
	 */
	private int totalLoadTime = 2;
	private int loadTime = 0;
	private Intent resultIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (rootView == null) {
			rootView = LayoutInflater.from(this).inflate(R.layout.activity_edit_address, null);
		}
		setContentView(rootView);
		// A missing extra reads as false, the same default given in getDeclares.
		isFirstTimeShopping = getIntent().getBooleanExtra(edit_address_first_time_shopping_name, false);

		leftmenu = (ImageButton) findViewById(R.id.ibtn_titlebar_leftmenu);
		titleView = (TextView) findViewById(R.id.tv_titlebar_maintitle);
		rightmenu = (ImageButton) findViewById(R.id.ibtn_titlebar_rightmenu);
		topBarBg = (RelativeLayout) findViewById(R.id.activity_edit_address_title);

		topBarBg.setPadding(0, 0, 0, 0);
		// Fixes the title bar at 50dp, converted to pixels for the device density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 50));

		topBarBg.setLayoutParams(params);
		leftmenu.setImageResource(R.drawable.icon_back);
		leftmenu.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		if(isFirstTimeShopping){
			titleView.setText("Delivery Address");
		}else{
			titleView.setText("Modify Shipping Address");
		}
		rightmenu.setVisibility(View.GONE);
		leftmenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditAddressActivity.this.finish();
			}
		});

		addressEditLayout = findViewById(R.id.activity_edit_address_edit_layout);
		addressEditFirstName = (EditText) findViewById(R.id.activity_edit_address_edit_first_name);
		addressEditLastName = (EditText) findViewById(R.id.activity_edit_address_edit_last_name);
		addressEditPhone = (EditText) findViewById(R.id.activity_edit_address_edit_phone);
		addressEditEmail = (EditText) findViewById(R.id.activity_edit_address_edit_email);
		addressEditAddress = (EditText) findViewById(R.id.activity_edit_address_edit_address);
		addressEditCity = (EditText) findViewById(R.id.activity_edit_address_edit_city);
		addressEditCountry = (TextView) findViewById(R.id.activity_edit_address_edit_tv_country);
		addressEditState = (TextView) findViewById(R.id.activity_edit_address_edit_tv_state);

		addressEditZip = (EditText) findViewById(R.id.activity_edit_address_edit_zip_coede);
		addressEditButton = (TextView) findViewById(R.id.activity_edit_address_edit_bt);
		scrollView = (ScrollView) findViewById(R.id.sv_activity_edit_address);

		addressEditButton.setOnClickListener(this);
		vSaveBtn = findViewById(R.id.rly_activity_edit_address_edit_bt);

		// Shows the e-mail hint only while the e-mail field is empty
		addressEditEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field itself rather than the Editable passed in, so the hint also
				// reappears when the text is cleared in code.
				if (addressEditEmail.getText() == null || addressEditEmail.getText().length() <= 0) {
					findViewById(R.id.activity_edit_address_edit_hint).setVisibility(View.VISIBLE);
				} else
					findViewById(R.id.activity_edit_address_edit_hint).setVisibility(View.GONE);
			}
		});

		addressEditState.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lists the current strState. Tapping an item writes that state's name into the
				// state field.
				new AlertDialog.Builder(EditAddressActivity.this).setItems(strState, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addressEditState.setText(strState[which]);
					}
				}).create().show();
			}
		});
		addressEditCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditAddressActivity.this).setItems(strCountry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addressEditCountry.setText(strCountry[which]);
						// The dialog index also indexes addressBeanList because strCountry was
						// built from it in the same order. Choosing the third country, for
						// example, loads the third entry's states into the state picker.
						strState = addressBeanList.get(which).getState().toArray(new String[addressBeanList.get(which).getState().size()]);
					}
				}).create().show();
			}
		});

		// The dialog is shown and loadTime reset before either request starts, so checkInitOk
		// counts both replies from zero.
		loading = new LoadingDialog(this);
		loading.show();
		loadTime = 0;
		getShippingAddress();
		initAddress();
	}

	public void getShippingAddress() {
		CerseApi.requestShippingAddress(new StringHttpRequestListener() {
			@Override
			public void onSuccessMainThread() {
				super.onSuccessMainThread();
				LogUtils.i("Address : " + result);
				// Only a body that starts like JSON is parsed. Anything else leaves the form blank
				// but still counts as finished in checkInitOk.
				if (result != null && (result.startsWith("{") || result.startsWith("["))) {
					shippingAddress = JsonUtils.getGson().fromJson(result, ShippingAddress.class);
					// Kept in StaticDeclare so other screens see the loaded address; a copy of its own, so
					// the form's edits reach it only when the save is accepted.
					StaticDeclare.SHIPPING_ADDRESS = JsonUtils.getGson().fromJson(result, ShippingAddress.class);
					addressEditFirstName.setText(shippingAddress.getFirst_name());
					addressEditLastName.setText(shippingAddress.getLast_name());
					addressEditPhone.setText(shippingAddress.getPhone());
					addressEditEmail.setText(shippingAddress.getEmail());
					addressEditAddress.setText(shippingAddress.getAddress());
					addressEditCity.setText(shippingAddress.getCity());
					addressEditCountry.setText(shippingAddress.getCountry());
					addressEditState.setText(shippingAddress.getState());
					addressEditZip.setText(shippingAddress.getZipcode());
					// When the server has no e-mail, the field falls back to the "email" value
					// kept in shared preferences, or an empty string.
					if (TextUtils.isEmpty(shippingAddress.getEmail())) {
						addressEditEmail.setText(((String) SharePerferenceUtils.getData(EditAddressActivity.this, "email", "")));
					}
				}
				checkInitOk();
			}

			@Override
			public void onErrorMainThread(Exception e) {
				super.onErrorMainThread(e);
				ToastHelper.makeText(EditAddressActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
				checkInitOk();
			}

		});
	}

	private void initAddress() {
		CerseApi.getAddress(new StringHttpRequestListener() {
			@Override
			public void onSuccessMainThread() {
				super.onSuccessMainThread();
				LogUtils.i("initAddress result=" + result);
				if (result != null && !result.equals("") && (result.startsWith("{") || result.startsWith("["))) {
					Address addressBean = JsonUtils.getGson().fromJson(result, Address.class);
					// The parsed list replaces any earlier one, so country indexes always refer to
					// the latest response.
					addressBeanList = addressBean.getITEMS();
					listCountry.clear();
					initSpinner();
				}
				checkInitOk();
			}

			@Override
			public void onErrorMainThread(Exception e) {
				super.onErrorMainThread(e);
				ToastHelper.makeText(EditAddressActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
				checkInitOk();
			}
		});
	}

	// Shows the content once both requests have finished loading
	private void checkInitOk() {
		// Each of the two loads calls this once, on success or on a network error, so a failed load
		// still leaves the form to fill in. With totalLoadTime at 2, the content appears on the
		// second call, whichever request finishes last.
		loadTime++;
		if (loadTime >= totalLoadTime) {
			loading.dismissLDialog();
			findViewById(R.id.activity_edit_address_content_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends each country name and rebuilds strCountry from the whole list on every pass. With
	 * three countries the last pass leaves a three-element array in list order. Reading index 0
	 * afterwards assumes the response held at least one country.
	 */
	public void initSpinner() {
		for (int i = 0; i < addressBeanList.size(); i++) {
			listCountry.add(addressBeanList.get(i).getCountry());
			strCountry = listCountry.toArray(new String[listCountry.size()]);
		}
		// Until a country is picked, the state picker offers the first country's states.
		strState = addressBeanList.get(0).getState().toArray(new String[addressBeanList.get(0).getState().size()]);
	}

	/**
	 * Posts every field of shippingAddress, including the company value that came from the load,
	 * since the form has no company field. The loading dialog covers the request and is dismissed
	 * on success or error.
	 */
	private void saveAddress() {
		loading.show();
		CerseApi.requestAddress(shippingAddress.getFirst_name(), shippingAddress.getLast_name(), shippingAddress.getCompany(), shippingAddress.getEmail(),
				shippingAddress.getAddress(), shippingAddress.getCity(), shippingAddress.getCountry(), shippingAddress.getState(), shippingAddress.getZipcode(),
				shippingAddress.getPhone(), "S", new StringHttpRequestListener() {

					@Override
					public void onSuccessMainThread() {
						super.onSuccessMainThread();
						loading.dismissLDialog();

						LogUtils.d("hema", result);
						// Publishes the same object the form just filled, so other screens see the
						// saved values.
						StaticDeclare.SHIPPING_ADDRESS = shippingAddress;
						if (isFirstTimeShopping) {
							// For a first-time shopper the flow continues to the payment screen
							// with its own first-time flag set, and this screen closes.
							SwapParamBean spb = new SwapParamBean("edit_payment_first_time_shopping_name", true);
							SwapHandle.startActivity(EditAddressActivity.this, EditPaymentActivity.class, spb);
							EditAddressActivity.this.finish();
						} else {
							resultIntent = new Intent();
							// The caller receives the saved address under edit_address_result
							// along with RESULT_OK.
							resultIntent.putExtra(edit_address_result, shippingAddress);
							setResult(RESULT_OK, resultIntent);

							EditAddressActivity.this.finish();
						}

					}

					@Override
					public void onErrorMainThread(Exception e) {
						super.onErrorMainThread(e);
						loading.dismissLDialog();
						// On failure the screen stays open with the user's input intact, so save
						// can be tapped again.
						ToastHelper.makeText(EditAddressActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
					}
				});
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		// Declares the one extra this screen accepts, as a Boolean that defaults to false.
		List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
		list.add(new SwapDeclareBean(edit_address_first_time_shopping_name, Boolean.class, false));
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_edit_address_edit_bt:
			try {
				// Created empty when the address load failed or returned no JSON, so a save still
				// has an object to fill.
				if (shippingAddress == null)
					shippingAddress = new ShippingAddress();
				// Each form field overwrites the matching property, so whatever the user typed
				// replaces the loaded values.
				shippingAddress.setFirst_name(addressEditFirstName.getText().toString());
				shippingAddress.setLast_name(addressEditLastName.getText().toString());
				shippingAddress.setPhone(addressEditPhone.getText().toString());
				shippingAddress.setEmail(addressEditEmail.getText().toString());
				shippingAddress.setAddress(addressEditAddress.getText().toString());
				shippingAddress.setCity(addressEditCity.getText().toString());
				shippingAddress.setCountry(addressEditCountry.getText().toString());
				shippingAddress.setState(addressEditState.getText().toString());
				shippingAddress.setZipcode(addressEditZip.getText().toString());
			} catch (Exception e) {
			}

			// A null result means the address passed the check and is saved. "all" produces a
			// general prompt, and any other value is inserted into the message as the thing to
			// fill in.
			String addrPrompt = StaticDeclare.checkShippingAddress(shippingAddress);
			if (addrPrompt != null && addrPrompt.equals("all")) {
				ToastHelper.makeText(this, "Please complete your address information", ToastHelper.LENGTH_SHORT).show();
				break;
			}
			if (addrPrompt != null) {
				ToastHelper.makeText(this, "Please fill " + addrPrompt + " and save address information", ToastHelper.LENGTH_SHORT).show();
				break;
			}
			saveAddress();
			break;
		default:
			break;
		}
	}
}
