/*
 * Formats a count of seconds as a clock string: mm:ss below one hour, hh:mm:ss from one hour up,
 * and 00:00 for any negative input.
 */
package com.ixnovel.jk.Utils;

public class Utils {

    public static String getDurationString(int iSeconds)
    {
        String sResult = "";

        if (iSeconds >= 0)
        {
            if (iSeconds >= 3600)
            {
                // Example: 3725 seconds gives 1 hour, then 125 seconds left over, which is 2
                // minutes and 5 seconds, so 01:02:05.
                int iHours = iSeconds / 3600;
                int iMinutes = (iSeconds % 3600) / 60;
                int iSecondsRest = (iSeconds % 3600) % 60;
                sResult = twoDigitString(iHours) + ":" + twoDigitString(iMinutes) + ":" + twoDigitString(iSecondsRest);
            }
            else
            {
                // Minutes stay below 60 here because this branch only sees values under 3600; 125
                // gives 02:05.
                int iMinutes = iSeconds / 60;
                int iSecondsRest = iSeconds % 60;
                sResult = twoDigitString(iMinutes) + ":" + twoDigitString(iSecondsRest);
            }
        }
        else
        {
            // negative times not supported
            int iMinutes = 0;
            int iSecondsRest = 0;
            sResult = twoDigitString(iMinutes) + ":" + twoDigitString(iSecondsRest);
        }
        return sResult;
    }

    /**
     * Pads single digits with a leading zero; values of 10 or more, such as 100 hours, come back
     * with all their digits.
     */
    private static String twoDigitString(int number)
    {
        if (number == 0)
        {
            return "00";
        }
        if (number / 10 == 0)
        {
            return "0" + number;
        }
        return String.valueOf(number);
    }
}
