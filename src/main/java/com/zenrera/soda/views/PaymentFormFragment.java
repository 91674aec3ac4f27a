/*
 * Builds a credit-card payment form from a products JSON string. onCreateView parses the provider
 * and the product list, fills a PaymentTransaction, creates a PaymentManager and shows an alert
 * when the price text it computes differs from the tag the caller passed. generateForm then adds a
 * total line, six input fields and a send button; each field is tagged with a
 * PAYMENT_FORM_FIELD_KEY constant that is also recorded in mFieldKeys, and every later lookup
 * walks that list. On send the fields are validated, copied into the card and transaction objects
 * and passed to the manager, which answers through onPaymentResultSuccess or
 * onPaymentResultFailure.
 */
package com.zenrera.soda.views;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.payments.PaymentCreditCard;
import com.zenrera.soda.data.model.payments.PaymentTransaction;
import com.zenrera.soda.data.model.payments.PaymentsProduct;
import com.zenrera.soda.data.model.payments.PaymentsProviderInfo;
import com.zenrera.soda.payments.PaymentManager;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.PaymentsUtils;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.fields.BaseField;
import com.zenrera.soda.views.fields.ButtonField;
import com.zenrera.soda.views.fields.TextEditField;
import com.zenrera.soda.views.fields.TextField;
import com.zenrera.soda.views.fields.TextOnlyField;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.zenrera.soda.views.modules.InputFormModuleFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;

import timber.log.Timber;

@SuppressWarnings("CanBeFinal")
public class PaymentFormFragment extends BaseModuleFragment implements PaymentManager.PaymentResultListener {

    /**
     * mProductsViewGroup receives two text rows per product; mParentViewGroup receives the form
     * fields and the button, which are found again by tag.
     */
    protected LinearLayout mProductsViewGroup;
    protected LinearLayout mParentViewGroup;

    protected TextView mPaymentNameTextView;
    protected TextView mPaymentDescriptionTextView;

    /**
     * The title and database-name arguments are written under the literal keys "arg_title" and
     * "arg_database_name" in newInstance instead of constants.
     */
    private static final String ARG_PRODUCTS_INFO_JSON = "arg_products_info_json";
    private static final String ARG_PRODUCT_PRICE_TAG = "arg_product_price_tag";
    private static final String ARG_DEFAULT_VALUES = "arg_default_values";

    /**
     * Each key serves at once as a view tag, a saved-state key and a switch label in
     * handleSendPayment and isValid, so a change to one value must hold in all of those places.
     */
    public static final String PAYMENT_FORM_FIELD_KEY_TOTAL = "total";
    public static final String PAYMENT_FORM_FIELD_KEY_NAME = "name";
    public static final String PAYMENT_FORM_FIELD_KEY_EMAIL = "email";
    public static final String PAYMENT_FORM_FIELD_KEY_PHONE = "phone";
    public static final String PAYMENT_FORM_FIELD_KEY_CC_NUM = "number";
    public static final String PAYMENT_FORM_FIELD_KEY_CVC = "cvc";
    public static final String PAYMENT_FORM_FIELD_KEY_EXPIRY = "expiry";

    /**
     * Filled in the order generateFields adds the fields; null until the form is first generated.
     */
    protected ArrayList<String> mFieldKeys = null;

    /**
     * Holds the bundle given to onCreateView until the first onResume has applied it.
     */
    private Bundle mSavedInstanceState;
    private PaymentManager mPaymentManager = null;
    /**
     * Created in onCreateView from the parsed JSON; name, email and phone are written into it only
     * when the user sends.
     */
    private PaymentTransaction mPaymentTransaction = null;

    /**
     * The defaults map is stored as a Serializable; generateFields reads it back as
     * HashMap<String, String> and uses only its "first_name", "last_name" and "your_email"
     * entries.
     */
    public static PaymentFormFragment newInstance(String labelName,
                                                  String databaseName,
                                                  String productsInfoJson,
                                                  String productPriceTag,
                                                  HashMap<String, Object> defaultValuesMap) {
        PaymentFormFragment fragment = new PaymentFormFragment();

        Bundle bundle = new Bundle();
        bundle.putString("arg_title", labelName);
        bundle.putString("arg_database_name", databaseName);
        bundle.putString(ARG_PRODUCTS_INFO_JSON, productsInfoJson);
        bundle.putString(ARG_PRODUCT_PRICE_TAG, productPriceTag);
        bundle.putSerializable(ARG_DEFAULT_VALUES, defaultValuesMap);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        String productsInfoJson = "";
        if(getArguments().containsKey(ARG_PRODUCTS_INFO_JSON))
            productsInfoJson = getArguments().getString(ARG_PRODUCTS_INFO_JSON);

        String productPriceTag = "";
        if(getArguments().containsKey(ARG_PRODUCT_PRICE_TAG))
            productPriceTag = getArguments().getString(ARG_PRODUCT_PRICE_TAG);

        JsonParser parser = new JsonParser();
        JsonObject resultInfoJson = null;

        // Only a null JSON string stops here, and the bare layout is returned with no form and no
        // button.
        if(productsInfoJson == null)
            return view;

        // The JSON is expected to be an object with a "provider" object, a "products" array and a
        // top-level "total_amount" string.
        resultInfoJson = parser.parse(productsInfoJson).getAsJsonObject();
        JsonObject paymentProviderJson = resultInfoJson.get("provider").getAsJsonObject();
        PaymentsProviderInfo providerInfo =
                new Gson().fromJson(paymentProviderJson, PaymentsProviderInfo.class);
        JsonArray products = resultInfoJson.get("products").getAsJsonArray();
        ArrayList<PaymentTransaction.Product> infoProducts = new ArrayList<>();

        ArrayList<PaymentsProduct> arrProductDisplayInfo = new ArrayList<PaymentsProduct>();
        float totalAmount = 0;
        String currencyCode = "";
        // Each product adds one transaction entry with quantity 1 and adds its total_amount to the
        // running sum; currencyCode ends up as the last product's currency. Example: two USD
        // products priced "10.5" and "4.5" give totalAmount 15.0.
        for (JsonElement product : products) {
            JsonObject productJson = product.getAsJsonObject();
            PaymentsProduct productInfo = new Gson().fromJson(productJson, PaymentsProduct.class);
            arrProductDisplayInfo.add(productInfo);
            PaymentTransaction.Product tempProduct = new PaymentTransaction.Product();
            tempProduct.product_id = productInfo._id;
            tempProduct.quantity = 1;
            tempProduct.description = productInfo.description;
            infoProducts.add(tempProduct);
            currencyCode = productInfo.currency;
            totalAmount += Float.parseFloat(productInfo.total_amount);
        }
        // The sum is printed with Float's string form, so the example above gives "USD 15.0"; a
        // tag of "USD 15" would not match it and the price-changed alert would show.
        String priceString = currencyCode + " " + totalAmount;
        // Assign the payment info
        mPaymentTransaction = new PaymentTransaction();
        mPaymentTransaction.product_info = infoProducts;
        mPaymentTransaction.currency = providerInfo.currency;
        // The amount that is charged is the JSON's top-level total, not the sum computed above;
        // that sum is used only for the price comparison.
        mPaymentTransaction.total_amount = StringUtils.parseFloat(resultInfoJson.get("total_amount").getAsString());
        mPaymentTransaction.provider_id = providerInfo._id;

        // Set the payment manager
        mPaymentManager = new PaymentManager(providerInfo, getActivity());
        // Check if the product price has been changed
        if(!priceString.equals(productPriceTag))
            mFragmentEventListener.onDisplayAlertDialog(null,
                    getResources().getString(R.string.payment_price_changed, productPriceTag, priceString));

        mProductsViewGroup = (LinearLayout) view.findViewById(R.id.products_container);
        mParentViewGroup = (LinearLayout) view.findViewById(R.id.container);

        // For each product, its display text comes first and then its description;
        // LinkMovementMethod lets links in that text be tapped.
        if(arrProductDisplayInfo.size() > 0) {
            for (PaymentsProduct productDisplayInfo : arrProductDisplayInfo) {
                TextOnlyField textOnlyField = new TextOnlyField(getActivity());
                textOnlyField.setValue(productDisplayInfo.display_text);
                textOnlyField.getValueView().setMovementMethod(LinkMovementMethod.getInstance());
                mProductsViewGroup.addView(textOnlyField);

                textOnlyField = new TextOnlyField(getActivity());
                textOnlyField.setValue(productDisplayInfo.description);
                textOnlyField.getValueView().setMovementMethod(LinkMovementMethod.getInstance());
                mProductsViewGroup.addView(textOnlyField);
            }
        }

        // Kept for onResume rather than applied now; populateFields there sets the values on the
        // fields that generateForm creates next.
        mSavedInstanceState = savedInstanceState;
        generateForm();

        // mFooterView is declared in the base class; it is hidden on this screen.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null)
            mFooterView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values from the saved state are applied once, on the first resume after the form is
        // rebuilt, so later resumes keep what the user typed since.
        populateFields(mSavedInstanceState);
        mSavedInstanceState = null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Values are saved under their field key, and empty ones are left out. A TextField's shown
        // text is read directly instead of its getValue result.
        if(mParentViewGroup != null) {
            for (String fieldKey : mFieldKeys) {
                BaseField field = mParentViewGroup.findViewWithTag(fieldKey);
                if(field != null) {
                    String savedData = field.getValue();
                    if(field instanceof TextField)
                        savedData = ((TextField)field).getValueView().getText().toString();

                    if (!TextUtils.isEmpty(savedData))
                        bundle.putString(fieldKey, savedData);
                }
            }
        }
    }

    protected void generateFields() {
        // Clearing the container and resetting mFieldKeys keeps a second call from adding
        // duplicate fields or tags.
        mParentViewGroup.removeAllViews();
        mParentViewGroup.invalidate();
        mFieldKeys = new ArrayList<>();

        HashMap<String, String> defaultValues = null;
        if(getArguments().containsKey(ARG_DEFAULT_VALUES) && getArguments().getSerializable(ARG_DEFAULT_VALUES) instanceof HashMap)
            //noinspection unchecked
            defaultValues = (HashMap<String, String>)getArguments().getSerializable(ARG_DEFAULT_VALUES);
        // Map Users module fields to payment fields
        if(defaultValues != null) {
            // A full name is built only when both parts exist, e.g. first "X" and last "Y" give "X
            // Y"; "your_email" is copied under the "email" key used below.
            if (defaultValues.get("first_name") != null) {
                if (defaultValues.get("last_name") != null)
                    defaultValues.put(PAYMENT_FORM_FIELD_KEY_NAME, defaultValues.get("first_name") + " " + defaultValues.get("last_name"));
            }
            if (defaultValues.get("your_email") != null)
                defaultValues.put(PAYMENT_FORM_FIELD_KEY_EMAIL, defaultValues.get("your_email"));
        }


        // Total
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        // Currency.getInstance takes an ISO 4217 code from the provider, and the locale's currency
        // formatter then uses that currency's symbol and decimals, e.g. 15.0 in USD under a US
        // locale prints "$15.00".
        Currency currency = Currency.getInstance(mPaymentTransaction.currency);
        currencyFormat.setCurrency(currency);
        String amount = currencyFormat.format(mPaymentTransaction.total_amount);
        TextField total_field = new TextField(getActivity());
        total_field.setTitle(getString(R.string.payment_field_label_total));
        total_field.setValue(amount);
        total_field.setTag(PAYMENT_FORM_FIELD_KEY_TOTAL);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_TOTAL);
        mParentViewGroup.addView(total_field);

        // Name
        TextEditField input = new TextEditField(getActivity());
        input.setTitle(getString(R.string.payment_field_label_name));
        // Only name and email take defaults; phone and the card fields start empty.
        if(defaultValues != null)
            input.setValue(defaultValues.get("name"));
        input.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setTag(PAYMENT_FORM_FIELD_KEY_NAME);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_NAME);
        input.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mParentViewGroup.addView(input);

        // Email
        input = new TextEditField(getActivity());
        input.setTitle(getString(R.string.payment_field_label_email));
        if(defaultValues != null)
            input.setValue(defaultValues.get("email"));
        input.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setTag(PAYMENT_FORM_FIELD_KEY_EMAIL);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_EMAIL);
        input.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mParentViewGroup.addView(input);

        // Phone
        input = new TextEditField(getActivity());
        input.setTitle(getString(R.string.payment_field_label_phone));
        input.getValueView().setInputType(InputType.TYPE_CLASS_PHONE);
        input.setTag(PAYMENT_FORM_FIELD_KEY_PHONE);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_PHONE);
        input.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mParentViewGroup.addView(input);

        // Credit Card Number
        input = new TextEditField(getActivity());
        input.setTitle(getString(R.string.payment_field_label_cc));
        // Spaces are accepted so a card number can be typed in groups; its format is checked in
        // isValid.
        DigitsKeyListener digitsKeyListener = DigitsKeyListener.getInstance("0123456789 ");
        input.getValueView().setKeyListener(digitsKeyListener);
        input.setTag(PAYMENT_FORM_FIELD_KEY_CC_NUM);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_CC_NUM);
        input.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mParentViewGroup.addView(input);

        // CC CVC Number
        input = new TextEditField(getActivity());
        input.setTitle(getString(R.string.payment_field_label_cc_cvc));
        input.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTag(PAYMENT_FORM_FIELD_KEY_CVC);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_CVC);
        input.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mParentViewGroup.addView(input);

        // CC Expiry
        input = new TextEditField(getActivity());
        input.setTitle(getString(R.string.payment_field_label_cc_expiry));
        digitsKeyListener = DigitsKeyListener.getInstance("0123456789/");
        final EditText editText = input.getValueView();
        editText.setKeyListener(digitsKeyListener);

        // Insert or remove the "/" separator after the month digits
        editText.addTextChangedListener(new TextWatcher() {

            // Captured before every edit so afterTextChanged can tell typing from deleting by
            // comparing lengths.
            int prevStringLen = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevStringLen = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "1" then "2" makes "12", which is longer than before, so "/" is appended
                // to give "12/". Deleting the "/" from "12/" leaves "12", which is shorter than
                // before, so the month's last digit is removed too, leaving "1". The edits made
                // here run the watcher again, but at length 3 or 1 neither branch matches.
                if (s.length() == 2 && prevStringLen > s.length())
                    s.delete(s.length() - 1, s.length());
                if (s.length() == 2 && prevStringLen < s.length())
                    s.append("/");
            }
        });

        input.setTag(PAYMENT_FORM_FIELD_KEY_EXPIRY);
        mFieldKeys.add(PAYMENT_FORM_FIELD_KEY_EXPIRY);
        input.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mParentViewGroup.addView(input);
    }

    /**
     * Added after generateFields, so the button comes last in the container.
     */
    protected void addButton() {
        ButtonField button = new ButtonField(getActivity());
        button.setText(getString(R.string.payment_send));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSendPayment();
            }
        });
        mParentViewGroup.addView(button);
    }

    protected void generateForm() {
        Timber.i("Payments Generate form");
        generateFields();
        addButton();
    }

    /**
     * A key missing from the bundle gives "", so every tagged field is overwritten, including the
     * name and email defaults set in generateFields.
     */
    private void populateFields(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            for (String fieldName : mFieldKeys) {
                BaseField field = mParentViewGroup.findViewWithTag(fieldName);
                if(field != null) {
                    String defaultValue = savedInstanceState.getString(fieldName, "");
                    field.setValue(defaultValue);
                }
            }
        }
    }

    protected void handleSendPayment() {
        // The keyboard is hidden before validation so that any alert is not covered by it.
        hideSoftKeyboard();

        // isValidForm has already shown an alert for the first field that failed.
        if(!isValidForm())
            return;

        PaymentCreditCard paymentCreditCard = new PaymentCreditCard();

        for (String fieldName : mFieldKeys) {
            BaseField field = mParentViewGroup.findViewWithTag(fieldName);
            // Only TextEditField views are read; any other view, and any tag with no view, is
            // passed over.
            if(field == null || field instanceof TextEditField == false)
                continue;

            switch (fieldName) {
                case PAYMENT_FORM_FIELD_KEY_NAME:
                    paymentCreditCard.name = field.getValue();
                    mPaymentTransaction.name = field.getValue();
                    break;
                case PAYMENT_FORM_FIELD_KEY_EMAIL:
                    mPaymentTransaction.email = field.getValue();
                    break;
                case PAYMENT_FORM_FIELD_KEY_PHONE:
                    mPaymentTransaction.phone = field.getValue();
                    break;
                case PAYMENT_FORM_FIELD_KEY_CC_NUM:
                    paymentCreditCard.number = field.getValue();
                    break;
                case PAYMENT_FORM_FIELD_KEY_CVC:
                    paymentCreditCard.cvc = field.getValue();
                    break;
                case PAYMENT_FORM_FIELD_KEY_EXPIRY:
                    // Example: "12/25" sets month "12" and year "25"; isValidForm has already
                    // checked the value with isValidExpiry.
                    String[] expiryParts = field.getValue().split("/");
                    paymentCreditCard.expiry_month = expiryParts[0];
                    paymentCreditCard.expiry_year = expiryParts[1];
                    break;
                default:
                    break;
            }
        }
        makePayment(paymentCreditCard);
    }

    private void makePayment(PaymentCreditCard paymentCreditCard) {
        // When offline only a snackbar is shown and no request is sent.
        if(NetworkUtils.isOnline(getActivity())) {
            showProgressDialog(getString(R.string.payment_form_title),
                    getString(R.string.payment_sending_request));
            String databaseId = getArguments().getString("arg_database_name");
            // A false return means the manager did not start the request, so the progress dialog
            // is hidden here; on true it stays until one of the result callbacks hides it.
            boolean bResult = mPaymentManager.sendCreditCardPayment(
                    databaseId, paymentCreditCard, mPaymentTransaction, this);
            if(!bResult) {
                hideProgressDialog();
                mFragmentEventListener.onDisplayAlertDialog(
                        getString(R.string.error_dialog_title), getResources().getString(R.string.payment_provider_invalid));
            }
        }
        else
            this.displaySnackbar(mParentViewGroup, getActivity().getString(R.string.error_no_internet_prompt));
    }

    @Override
    public void displaySnackbar(final String message) {
        displaySnackbar(mParentViewGroup, message);
    }

    @Override
    public void onPaymentResultSuccess(String responseJson) {
        hideProgressDialog();

        // A target of type InputFormModuleFragment is notified through onActivityResult with its
        // request code, a fixed result code and no data.
        Fragment targetFragment = getTargetFragment();
        if(targetFragment instanceof InputFormModuleFragment)
            targetFragment.onActivityResult(getTargetRequestCode(), 500005, null);

        // Pressing OK pops the back stack; when no dialog can be shown the fragment stays where it
        // is.
        if(canDisplayDialog(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.payment_sent_success);
            builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mFragmentEventListener.onPopBackStack();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onPaymentResultFailure(String errorMessage) {
        hideProgressDialog();
        mFragmentEventListener.onDisplayAlertDialog(
                getString(R.string.error_dialog_title), errorMessage);
    }

    protected boolean isValidForm() {
        // Fields are checked in mFieldKeys order and the first failure ends the check with its own
        // alert; phone and total may be left empty.
        for (String fieldName : mFieldKeys) {
            BaseField baseField = mParentViewGroup.findViewWithTag(fieldName);
            if(baseField == null)
                continue;

            if (!fieldName.equals(PAYMENT_FORM_FIELD_KEY_PHONE) &&
                !fieldName.equals(PAYMENT_FORM_FIELD_KEY_TOTAL) &&
                TextUtils.isEmpty(baseField.getValue())) {
                mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title),
                        getString(R.string.error_form_value_empty, ((TextEditField) baseField).getTitle()));
                return false;
            }

            // Format rules apply only to TextEditField views; name and phone need no particular
            // format.
            if(baseField instanceof TextEditField) {
                if (!isValid(fieldName, baseField.getValue()))
                    return false;
            }
        }

        return true;
    }

    private boolean isValid(String fieldName, String fieldValue) {
        // Stays null for a field with no rule, so such a field passes.
        String errorMessage = null;
        switch (fieldName) {
            case PAYMENT_FORM_FIELD_KEY_EMAIL:
                if (!StringUtils.isValidEmail(fieldValue))
                    errorMessage = getString(R.string.error_form_format_email, fieldValue);
                break;
            case PAYMENT_FORM_FIELD_KEY_CC_NUM:
                if (!PaymentsUtils.isValidCreditCardNumber(fieldValue))
                    errorMessage = getString(R.string.error_cc_num_format_invalid);
                break;
            case PAYMENT_FORM_FIELD_KEY_CVC:
                if (!PaymentsUtils.isValidCVC(fieldValue))
                    errorMessage = getString(R.string.error_cc_cvc_format_invalid);
                break;
            case PAYMENT_FORM_FIELD_KEY_EXPIRY:
                if(!PaymentsUtils.isValidExpiry(fieldValue))
                    errorMessage = getString(R.string.error_cc_exp_date_format_invalid);
                break;
            default:
                break;
        }

        if(!TextUtils.isEmpty(errorMessage)) {
            mFragmentEventListener.onDisplayAlertDialog(
                    getString(R.string.error_dialog_title),
                    errorMessage);
            return false;
        }

        return true;
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
