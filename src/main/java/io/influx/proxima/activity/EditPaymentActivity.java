/*
 * Lets the user pick one of the payment modes the server reports as enabled, optionally enter or
 * replace credit card details, and then pass that choice on. onCreate builds the title bar, the
 * views and the card logo grid, then getPayMode fetches the mode list. Its callback shows a row
 * for each enabled mode and selects any marked default. Selecting a row goes through
 * ViewSelectGroup to selectRadio, which writes the mode code into the shared mode array and shows
 * the card panel only for CC; setEditStatus switches that panel between editing and a masked,
 * read-only view. Confirm copies mode to StaticDeclare.MOD, then either starts PayActivity on a
 * first-time purchase or returns mode as this activity's result.
 */
package io.influx.proxima.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.proxima.R;
import io.influx.proxima.adapter.CardSupportsAdapter;
import io.influx.proxima.model.PayMode;
import io.influx.proxima.service.CerseApi;
import io.influx.proxima.utils.StaticDeclare;
import io.influx.proxima.utils.ToastHelper;
import io.influx.proxima.view.DatePickDialogView;
import io.influx.proxima.view.ViewSelectGroup;
import io.influx.proxima.view.loadingview.LoadingDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EditPaymentActivity extends BaseAppActivity implements View.OnClickListener {
    /**
     * Intent extra key for the boolean that decides whether confirm starts PayActivity or returns
     * a result; getDeclares also declares it with a default of false.
     */
    public static final String edit_payment_first_time_shopping_name = "edit_payment_first_time_shopping_name";
    /**
     * Result extra key under which the mode array is returned with RESULT_OK.
     */
    public static final String edit_payment_result = "edit_payment_result";

    private View rootView;

    /**
     * One row per payment mode, all hidden until the server response lists that mode as enabled;
     * vCardEdit is the card detail panel, which is visible only while CC is selected.
     */
    private View vCreditCard, vPaypal, vPaypalCc, vGooglePay, vCardEdit;
    private ImageView ivCreditCard, ivPaypal, ivPaypalCc, ivGooglePay;
    private TextView tvConfirm, tvAction, tvExDate;

    private EditText etCardNum, etScCode;

    private DatePickDialogView datePickDialogView;

    /**
     * Maps each row id to its check image; its afterSelected callback turns a row id into a mode
     * code for selectRadio.
     */
    private ViewSelectGroup viewSelectGroup = new ViewSelectGroup();
    private List<PayMode> plist;

    /**
     * Slots hold the mode code, card number, security code, expiry year and expiry month (1 to
     * 12); only the code is set for PP, CCW and IAP.
     */
    private String[] mode = new String[5];

    /**
     * True while the card fields are editable; it decides whether tvAction saves the typed details
     * or reopens the editor.
     */
    private boolean isEditStatus = false;
    private boolean isFirstTimeShopping = false;

    private CardSupportsAdapter cardSupportsAdapter;

    private GridView creditCardSupports;

    private LoadingDialog loading;

    /**
     * Expiry year and zero-based month, seeded with the current date in controller and replaced by
     * the picker's done button.
     */
    private int year, month;

    private RelativeLayout rlTitleBg;
    private ImageButton ibtnLeftMenu, ibtnRightMenu;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: getPayMode runs last because its callback uses views from initViews,
        // the adapter from controller and the loading dialog created just before it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_edit_payment, null);
        setContentView(rootView);
        isFirstTimeShopping = getIntent().getBooleanExtra(edit_payment_first_time_shopping_name, false);
        initTitlebar();
        initViews();
        controller();
        loading = new LoadingDialog(this);
        getPayMode();
    }

    private void controller() {
        // Until a date is picked, the expiry defaults to the current year and month, and the label
        // shows only a placeholder.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        tvExDate.setText("**/****");

        cardSupportsAdapter = new CardSupportsAdapter(this);
        ViewGroup.LayoutParams params = creditCardSupports.getLayoutParams();
        // The grid is sized to exactly five 32dp columns, so five logos fit on one row and any
        // further logos wrap to the next row.
        int dpvalue = 32;
        params.width = OtherUtils.dip2px(dpvalue)*5;
        creditCardSupports.setLayoutParams(params);
        creditCardSupports.setNumColumns(5);
        creditCardSupports.setAdapter(cardSupportsAdapter);
        // Disabled so the logos are display-only and cannot be tapped.
        creditCardSupports.setEnabled(false);

    }

    private void initViews() {
        vCreditCard = findViewById(R.id.rly_payment_creditcard);
        vPaypal = findViewById(R.id.rly_payment_paypal);
        vPaypalCc = findViewById(R.id.rly_payment_paypalcreditcard);
        vGooglePay = findViewById(R.id.rly_payment_googlepay);
        ivCreditCard = (ImageView) findViewById(R.id.iv_payment_cc_check);
        ivPaypal = (ImageView) findViewById(R.id.iv_payment_pp_check);
        ivPaypalCc = (ImageView) findViewById(R.id.iv_payment_ppcc_check);
        ivGooglePay = (ImageView) findViewById(R.id.iv_payment_gp_check);

        creditCardSupports = (GridView)findViewById(R.id.gv_payment_cc_logo);

        vCardEdit = findViewById(R.id.rly_payment_cc_edit);
        etCardNum = (EditText) findViewById(R.id.et_payment_cc_cardnum);
        tvExDate = (TextView) findViewById(R.id.tv_payment_cc_exdate);
        etScCode = (EditText) findViewById(R.id.et_payment_cc_sccode);
        tvAction = (TextView) findViewById(R.id.tv_payment_cc_action);
        tvExDate.setOnClickListener(this);
        tvAction.setOnClickListener(this);

        tvConfirm = (TextView) findViewById(R.id.tv_payment_confirm);
        tvConfirm.setOnClickListener(this);
        // Confirm stays disabled until a mode is selected or a saved card is shown.
        tvConfirm.setEnabled(false);

        viewSelectGroup.addView(vCreditCard.getId(), ivCreditCard);
        viewSelectGroup.addView(vPaypal.getId(), ivPaypal);
        viewSelectGroup.addView(vPaypalCc.getId(), ivPaypalCc);
        viewSelectGroup.addView(vGooglePay.getId(), ivGooglePay);

        vCreditCard.setOnClickListener(viewSelectGroup.getItemOnClickListener(vCreditCard.getId()));
        vPaypal.setOnClickListener(viewSelectGroup.getItemOnClickListener(vPaypal.getId()));
        vPaypalCc.setOnClickListener(viewSelectGroup.getItemOnClickListener(vPaypalCc.getId()));
        vGooglePay.setOnClickListener(viewSelectGroup.getItemOnClickListener(vGooglePay.getId()));
        viewSelectGroup.setOnSelectListener(new ViewSelectGroup.OnSelectListener() {

            @Override
            public void beforeSelected(int lastSelectedId, int willSelectId) {

            }

            @Override
            public void afterSelected(int selectedId) {

                // Row ids map to the mode codes CC, PP, CCW and IAP; any other id is ignored.
                switch (selectedId) {
                    case R.id.rly_payment_creditcard:
                        selectRadio("CC");
                        break;
                    case R.id.rly_payment_paypal:
                        selectRadio("PP");
                        break;
                    case R.id.rly_payment_paypalcreditcard:
                        selectRadio("CCW");
                        break;
                    case R.id.rly_payment_googlepay:
                        selectRadio("IAP");
                        break;
                }
            }
        });

        // Every row starts hidden; getPayMode reveals only the modes the server enables.
        vCreditCard.setVisibility(View.GONE);
        vPaypal.setVisibility(View.GONE);
        vPaypalCc.setVisibility(View.GONE);
        vGooglePay.setVisibility(View.GONE);

    }

    private void initTitlebar() {
        rlTitleBg = (RelativeLayout)findViewById(R.id.in_title);
        rlTitleBg.setPadding(0, 0, 0, 0);
        // Fixes the title bar at 50dp, converted to pixels for the current screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 50));
        rlTitleBg.setLayoutParams(params);

        ibtnLeftMenu = (ImageButton)findViewById(R.id.ibtn_titlebar_leftmenu);
        ibtnLeftMenu.setImageResource(R.drawable.icon_back);
        ibtnLeftMenu.setVisibility(View.VISIBLE);
        ibtnRightMenu = (ImageButton)findViewById(R.id.ibtn_titlebar_rightmenu);
        tvTitle = (TextView) findViewById(R.id.tv_titlebar_maintitle);
        tvTitle.setText("Pay by");
        tvTitle.setVisibility(View.VISIBLE);

        ibtnLeftMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_payment_cc_exdate:
                dealDatePicker();
                break;
            case R.id.tv_payment_cc_action:
                // Leaving edit mode stores the typed card details into mode; without a card number
                // the editor stays open. Entering edit mode clears the fields instead.
                if (isEditStatus) {
                    if (TextUtils.isEmpty(etCardNum.getText().toString().trim())) {
                        ToastHelper.makeText(this, "Please enter your card number", ToastHelper.LENGTH_SHORT).show();
                        break;
                    }
                    // Year and month are stored even when the picker was never used, so they fall
                    // back to the current date; month is zero-based, so picker index 2 is stored
                    // as "3".
                    mode[0] = "CC";
                    mode[1] = etCardNum.getText().toString().trim();
                    mode[2] = etScCode.getText().toString().trim();
                    mode[3] = year + "";
                    mode[4] = (month + 1) + "";
                    setEditStatus(false, mode[1]);
                } else {
                    // The card number passed here is ignored because the edit branch clears the
                    // fields; mode keeps the old number until Save stores a new one.
                    setEditStatus(true, mode[1]);
                }
                break;
            case R.id.tv_payment_confirm:
                // Published globally before either branch, so the next screen can read the chosen
                // mode and card details.
                StaticDeclare.MOD = mode;
                if (isFirstTimeShopping) {
                    // When direct-purchase products exist, they are serialized to JSON under the
                    // "list" parameter for PayActivity.
                    if (StaticDeclare.directIndexProducts!=null&&StaticDeclare.directIndexProducts.size()>0) {
                        SwapHandle.startActivity(this, PayActivity.class, new SwapParamBean("list", JsonUtils.getGson().toJson(StaticDeclare.directIndexProducts)));
                    } else {
                        SwapHandle.startActivity(this, PayActivity.class);
                    }
                    finish();
                } else {
                    // The caller receives the whole mode array under edit_payment_result.
                    Intent rintent = new Intent();
                    rintent.putExtra(edit_payment_result, mode);
                    setResult(RESULT_OK, rintent);
                    finish();
                }
                break;
            case R.id.ibtn_titlebar_leftmenu:
                finish();
                break;
        }
    }

    private void getPayMode() {
        loading.show();
        CerseApi.payMode(new StringHttpRequestListener() {
            @Override
            public void onSuccessMainThread() {
                super.onSuccessMainThread();
                LogUtils.i("payMode=" + result);
                loading.dismissLDialog();
                // Rebuilt on every response and filled only with modes whose enable flag equals
                // "1".
                plist = new ArrayList<PayMode>();
                JSONTokener jsonTokener = new JSONTokener(result);
                try {
                    // A response that is not a JSON array throws here. The catch below says so,
                    // and the content and confirm rows are not shown.
                    JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject yields null for an entry that is not an object, and that
                        // null is passed straight to the PayMode constructor.
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        PayMode payMode = new PayMode(jsonObject);
                        LogUtils.i("payMode=" + payMode.toString());
                        if (TextUtils.equals("1", payMode.getEnable())) {
                            plist.add(payMode);
                        }
                    }
                    if (plist != null) {
                        // Modes are applied in server order; if several are marked default,
                        // mode[0] ends at the last one handled.
                        for (PayMode p : plist) {
                            if (p.getMode().equals("CC")) {
                                vCreditCard.setVisibility(View.VISIBLE);
                                // The CC entry's icons fill the logo grid.
                                cardSupportsAdapter.refreshAdapter(p.getIcons());
                                if (p.getDefaultMode().equals("1")) {
                                    selectRadio("CC");
                                    viewSelectGroup.select(vCreditCard.getId());
                                }
                                if (p.getPaymentInfo() != null && !TextUtils.isEmpty(p.getPaymentInfo().getCardNo())) {
                                    // A saved card number is kept in mode[1], so selecting CC
                                    // later shows it masked instead of opening an empty editor.
                                    mode[1] = p.getPaymentInfo().getCardNo();
                                    setEditStatus(false, p.getPaymentInfo().getCardNo());
                                } else {
                                    setEditStatus(true, null);
                                }
                                // Opening the empty editor disables confirm. When CC is not the
                                // default, confirm follows whether another mode is selected, so
                                // that selection is not blocked and no mode means no confirm.
                                if (!p.getDefaultMode().equals("1")) {
                                    tvConfirm.setEnabled(!TextUtils.isEmpty(mode[0]));
                                }
                            } else if (p.getMode().equals("CCW")) {
                                vPaypalCc.setVisibility(View.VISIBLE);
                                if (p.getDefaultMode().equals("1")) {
                                    selectRadio("CCW");
                                    viewSelectGroup.select(vPaypalCc.getId());
                                }
                            } else if (p.getMode().equals("PP")) {
                                vPaypal.setVisibility(View.VISIBLE);
                                if (p.getDefaultMode().equals("1")) {
                                    selectRadio("PP");
                                    viewSelectGroup.select(vPaypal.getId());
                                }
                            } else if (p.getMode().equals("IAP")) {
                                vGooglePay.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(p.getpKey())) {
                                    // The key is stored globally only when the server sends a
                                    // non-empty one; otherwise any earlier value is left in place.
                                    StaticDeclare.GOOGLE_INIT_KEY = p.getpKey();
                                }
                                if (p.getDefaultMode().equals("1")) {
                                    selectRadio("IAP");
                                    viewSelectGroup.select(vGooglePay.getId());
                                }
                            }
                        }
                        // The content and confirm rows appear only after the whole list is parsed
                        // without an exception.
                        findViewById(R.id.lly_payment_content).setVisibility(View.VISIBLE);
                        findViewById(R.id.rly_payment_confirm).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.makeText(EditPaymentActivity.this, "Server error, please try again.", ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
                }
            }

            @Override
            public void onErrorMainThread(Exception e) {
                super.onErrorMainThread(e);
                // On a network failure the rows stay hidden, so no mode can be chosen on this
                // screen.
                loading.dismissLDialog();
                ToastHelper.makeText(EditPaymentActivity.this, getString(R.string.toast_network_error), ToastHelper.LENGTH_SHORT).setIcon(R.drawable.toast_unhappy_face).show();
            }
        });

    }

    private void setEditStatus(boolean isEdit, String cNum) {
        // The edit branch wipes the fields, focuses the card number and blocks confirm, so unsaved
        // details cannot be sent.
        if (isEdit) {
            isEditStatus = true;
            etCardNum.setText("");
            etScCode.setText("");
            tvExDate.setText("**/****");
            etCardNum.setEnabled(true);
            etScCode.setEnabled(true);
            tvExDate.setEnabled(true);
            etCardNum.requestFocus();
            etCardNum.setCursorVisible(true);
            // Called right after focusing so the focus does not raise the soft keyboard.
            hideInputKeyboard(etCardNum);
            tvAction.setText("Save");
            tvAction.setBackgroundResource(R.drawable.pressed_radius_button_red_bg);
            tvConfirm.setEnabled(false);
        } else {
            isEditStatus = false;
            // The number is shown through getEncryptedCardNo; with an empty cNum the field keeps
            // whatever text it had.
            if (!TextUtils.isEmpty(cNum)) {
                etCardNum.setText(StaticDeclare.getEncryptedCardNo(cNum));
            }
            // In display mode the security code and expiry always show placeholders, whatever was
            // entered.
            etScCode.setText("****");
            tvExDate.setText("**/****");
            etCardNum.setEnabled(false);
            etScCode.setEnabled(false);
            tvExDate.setEnabled(false);
            tvAction.setText("Edit");
            tvAction.setBackgroundResource(R.drawable.pressed_radius_button_black_bg);
            // Any shown or saved card counts as ready, so confirm is enabled again.
            tvConfirm.setEnabled(true);
        }
    }

    private void dealDatePicker() {
        // The date-set listener does nothing; the chosen date is read from the picker in the done
        // button handler instead.
        datePickDialogView = new DatePickDialogView(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        }, year, month);
        datePickDialogView.setButton(DialogInterface.BUTTON_POSITIVE, "done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickDialogView.getDatePicker();
                // The picker month is zero-based and the label adds 1, so month 11 with year Y
                // shows "12/Y".
                year = datePicker.getYear();
                month = datePicker.getMonth();
                tvExDate.setTextColor(getResources().getColor(R.color.drawer_fonts_color4));
                tvExDate.setText((month + 1) + "/" + year);
            }
        });
        // Cancel leaves year, month and the label unchanged.
        datePickDialogView.setButton(DialogInterface.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePickDialogView.show();
    }

    private void selectRadio(String paymode) {
        // Enabled for every mode, but the CC branch may disable it again through
        // setEditStatus(true) when no card number is stored.
        tvConfirm.setEnabled(true);
        if (paymode.equals("CC")) {
            mode[0] = "CC";
            vCardEdit.setVisibility(View.VISIBLE);
            // CC without a stored number opens the empty editor; with one, it shows the masked
            // number read-only.
            if (TextUtils.isEmpty(mode[1])) {
                setEditStatus(true, null);
            } else {
                setEditStatus(false, mode[1]);
            }
        } else if (paymode.equals("PP")) {
            mode[0] = "PP";
            // Other modes need no card details, so the panel is hidden while its stored values
            // stay in mode.
            vCardEdit.setVisibility(View.GONE);
        } else if (paymode.equals("CCW")) {
            mode[0] = "CCW";
            vCardEdit.setVisibility(View.GONE);
        } else if (paymode.equals("IAP")) {
            mode[0] = "IAP";
            vCardEdit.setVisibility(View.GONE);
        }
    }

    private void hideInputKeyboard(EditText editText){
        // On API level 10 or lower the field's input type is set to TYPE_NULL so focusing it
        // raises no keyboard.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // On newer levels the window is asked to keep the soft keyboard hidden.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // Hidden API on newer platforms, so it is called through reflection
                // setSoftInputShownOnFocus is looked up at run time; if the lookup or call fails,
                // the error is printed and the window-level hiding above still applies.
                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, new Object[]{Boolean.valueOf(false)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<SwapFilter> getIntercept() {
        // This screen declares no intercept filters for SwapHandle navigation.
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        List<SwapDeclareBean> list = new ArrayList<SwapDeclareBean>();
        // Declares the first-time flag with a default of false, matching the default read in
        // onCreate.
        list.add(new SwapDeclareBean(edit_payment_first_time_shopping_name, Boolean.class, false));
        return list;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismisses the loading dialog in case the request is still pending when the activity is
        // destroyed.
        if(loading!=null){
            loading.dismissLDialog();
        }
    }
}
