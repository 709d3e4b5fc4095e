// Stand-in for the CountryCodePicker library: shows the selected country's calling code and reads the
// registered number field through libphonenumber.
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import java.util.Locale;

public class CountryCodePicker extends TextView {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final String localeRegion;
    private TextView numberField;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String region = Locale.getDefault().getCountry();
        localeRegion = util.getSupportedRegions().contains(region) ? region : "US";
        // Only shows the calling code; tapping opens no country list, unlike the real picker, so
        // the country comes from the locale or a leading "+" in the number.
        setText("+" + util.getCountryCodeForRegion(localeRegion));
    }

    public void registerPhoneNumberTextView(TextView field) {
        numberField = field;
    }

    public String getNumber() {
        PhoneNumber number = parse();
        return number == null ? null : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public String getSelectedCountryName() {
        return new Locale("", selectedRegion()).getDisplayCountry();
    }

    public boolean isValid() {
        PhoneNumber number = parse();
        return number != null && util.isValidNumber(number);
    }

    private String selectedRegion() {
        PhoneNumber number = parse();
        if (number == null || !numberField.getText().toString().trim().startsWith("+")) {
            return localeRegion;
        }
        String region = util.getRegionCodeForNumber(number);
        return region != null ? region : util.getRegionCodeForCountryCode(number.getCountryCode());
    }

    private PhoneNumber parse() {
        if (numberField == null) {
            return null;
        }
        try {
            return util.parse(numberField.getText().toString(), localeRegion);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
