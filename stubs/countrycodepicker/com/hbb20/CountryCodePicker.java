// Stand-in for CountryCodePicker (com.hbb20:ccp is not served): a spinner of countries by name
// with their dialling codes, starting at the device's country; the selected country's code
// (digits, without "+") is read back with getSelectedCountryCode().
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner stands in for the library's flag-and-dialog picker: the closed spinner shows "+code",
 * and its list shows "Name (+code)" sorted by the names Locale gives in the default language. Only
 * countries in CODES can be chosen, and getSelectedCountryCode() gives the code without "+", e.g.
 * "91". If the device's country is not in CODES, the first entry by name stays selected.
 */
public class CountryCodePicker extends Spinner {
    /** ISO code:dialling code. */
    private static final String CODES = "AE:971 AF:93 AL:355 AM:374 AO:244 AR:54 AT:43 AU:61 AZ:994 BA:387 BD:880 "
            + "BE:32 BG:359 BH:973 BN:673 BO:591 BR:55 BT:975 BW:267 BY:375 CA:1 CD:243 CH:41 CI:225 CL:56 "
            + "CM:237 CN:86 CO:57 CR:506 CU:53 CY:357 CZ:420 DE:49 DK:45 DO:1 DZ:213 EC:593 EE:372 EG:20 "
            + "ES:34 ET:251 FI:358 FJ:679 FR:33 GB:44 GE:995 GH:233 GR:30 GT:502 HK:852 HN:504 HR:385 "
            + "HU:36 ID:62 IE:353 IL:972 IN:91 IQ:964 IR:98 IS:354 IT:39 JM:1 JO:962 JP:81 KE:254 KG:996 "
            + "KH:855 KR:82 KW:965 KZ:7 LA:856 LB:961 LK:94 LT:370 LU:352 LV:371 LY:218 MA:212 MD:373 "
            + "ME:382 MG:261 MK:389 MM:95 MN:976 MO:853 MT:356 MU:230 MV:960 MW:265 MX:52 MY:60 MZ:258 "
            + "NA:264 NG:234 NI:505 NL:31 NO:47 NP:977 NZ:64 OM:968 PA:507 PE:51 PH:63 PK:92 PL:48 PR:1 "
            + "PT:351 PY:595 QA:974 RO:40 RS:381 RU:7 RW:250 SA:966 SD:249 SE:46 SG:65 SI:386 SK:421 "
            + "SN:221 SO:252 SV:503 SY:963 TH:66 TJ:992 TM:993 TN:216 TR:90 TT:1 TW:886 TZ:255 UA:380 "
            + "UG:256 US:1 UY:598 UZ:998 VE:58 VN:84 YE:967 ZA:27 ZM:260 ZW:263";

    private static final class Country {
        final String iso, code, name;

        Country(String iso, String code) {
            this.iso = iso;
            this.code = code;
            this.name = new Locale("", iso).getDisplayCountry();
        }

        @Override
        public String toString() {
            return name + " (+" + code + ")";
        }
    }

    private final List<Country> countries = new ArrayList<>();
    private float textSizeSp = 16;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String pair : CODES.split(" ")) {
            String[] p = pair.split(":");
            countries.add(new Country(p[0], p[1]));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.name.compareTo(b.name);
            }
        });
        setAdapter(new ArrayAdapter<Country>(context, android.R.layout.simple_spinner_item, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText("+" + getItem(position).code);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setText(getItem(position).toString());
                return view;
            }
        });
        String home = Locale.getDefault().getCountry();
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).iso.equals(home)) setSelection(i);
        }
    }

    /** The size, in sp, of the selected code's text. */
    public void setTextSize(int size) {
        textSizeSp = size;
        ((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
    }

    /** The selected country's dialling code, digits only, e.g. "91". */
    public String getSelectedCountryCode() {
        return countries.get(getSelectedItemPosition()).code;
    }
}
