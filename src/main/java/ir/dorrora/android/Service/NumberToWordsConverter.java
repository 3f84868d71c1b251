/*
 * Converts a double to Persian words by truncating it to a long and walking its three-digit groups
 * from the lowest upward. Each nonzero group is spelled by the helper, followed by its scale word,
 * and prepended to the text built so far.
 */
package ir.dorrora.android.Service;

public class NumberToWordsConverter {

    public static String convertNumberToPersianWords(double number) {
        // Anything that truncates to zero, such as 0.5, gives صفر.
        if ((long) number == 0) return "صفر";

        String[] units = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
        String[] tens = {"", "ده", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
        String[] hundreds = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
        // A long stays under about 9.2 quintillion, so the loop never needs a scale word past index 6.
        String[] powers = {"", "هزار", "میلیون", "میلیارد", "تریلیون", "کوادریلیون", "کوینتیلیون"};

        String[] teens = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};

        // Fractional part is discarded
        long intNumber = (long) number;
        if (intNumber < 0) {
            // if the number is negative, then it adds منفی to the output
            return "منفی " + convertNumberToPersianWords(-number);
        }

        String words = "";
        int powerIndex = 0;

        while (intNumber > 0) {
            // Zero groups are skipped, so no stray scale word appears; for 2005 the first pass
            // gives پنج, the group 0 has none, and the next pass prepends دو هزار.
            if (intNumber % 1000 != 0) {
                words = convertBelowThousand((int) (intNumber % 1000), units, tens, teens, hundreds)
                        + " " + powers[powerIndex] + " " + words;
            }
            intNumber /= 1000;
            powerIndex++;
        }

        // The lowest group adds an empty scale word, which leaves trailing spaces that trim
        // removes.
        return words.trim();
    }

    /**
     * Spells a value from 1 to 999; the caller never passes 0, which would give an empty string.
     */
    private static String convertBelowThousand(int number, String[] units, String[] tens, String[] teens, String[] hundreds) {
        String words = "";

        if (number < 10) {
            words = units[number];
        } else if (number < 20) {
            words = teens[number - 10];
        } else if (number < 100) {
            int tensDigit = number / 10;
            int unitsDigit = number % 10;
            if (tensDigit < tens.length) words = tens[tensDigit];
            // For 47 this gives چهل و هفت.
            if (unitsDigit > 0 && unitsDigit < units.length) words += " و " + units[unitsDigit];
        }

        // For 215 this gives دویست, then the remainder 15 recurses to پانزده, joined with و.
        if (number >= 100) {
            int hundredsDigit = number / 100;
            int remaining = number % 100;
            if (hundredsDigit < hundreds.length) words = hundreds[hundredsDigit];
            if (remaining > 0) words += " و " + convertBelowThousand(remaining, units, tens, teens, hundreds);
        }

        return words.trim();
    }
}
