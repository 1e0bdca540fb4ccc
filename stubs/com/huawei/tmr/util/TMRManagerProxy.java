/* Stand-in for the vendor's text-recognition proxy: phone numbers are found with the framework's
 * own matcher, the phone-number finder Linkify uses (com.android.i18n.phonenumbers). */
package com.huawei.tmr.util;

import com.android.i18n.phonenumbers.PhoneNumberMatch;
import com.android.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TMRManagerProxy {

    /**
     * Returns {count, start1, end1, start2, end2, ...} (ends exclusive) of the phone numbers in
     * the text, read as numbers of the given country, or null when there is none.
     */
    public static int[] getMatchedPhoneNumber(String text, String countryIso) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String region = countryIso == null ? "" : countryIso.toUpperCase(Locale.ROOT);
        List<Integer> found = new ArrayList<Integer>();
        for (PhoneNumberMatch match : PhoneNumberUtil.getInstance().findNumbers(text, region,
                PhoneNumberUtil.Leniency.POSSIBLE, Long.MAX_VALUE)) {
            found.add(match.start());
            found.add(match.end());
        }
        if (found.isEmpty()) {
            return null;
        }
        int[] result = new int[found.size() + 1];
        result[0] = found.size() / 2;
        for (int i = 0; i < found.size(); i++) {
            result[i + 1] = found.get(i);
        }
        return result;
    }
}
