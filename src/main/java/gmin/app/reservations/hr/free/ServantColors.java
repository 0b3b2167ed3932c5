/*
 * Maps a service's const id to its background drawable by walking two parallel arrays. Entry i of
 * CONST_IDS names a resource integer whose value is compared with the id, and entry i of SELECTORS
 * is returned on a match.
 */
package gmin.app.reservations.hr.free;

import android.content.Context;

/**
 * Background selector of each service, found by the service's const id.
 */
public class ServantColors {

    /**
     * These are the resource ids of the integers, not the const ids themselves; the values are
     * read through the context on each lookup. The array must keep the same order and length as
     * SELECTORS.
     */
    private static final int[] CONST_IDS = {
            R.integer.SERVANT1_CONST_ID, R.integer.SERVANT2_CONST_ID, R.integer.SERVANT3_CONST_ID,
            R.integer.SERVANT4_CONST_ID, R.integer.SERVANT5_CONST_ID, R.integer.SERVANT6_CONST_ID,
            R.integer.SERVANT7_CONST_ID, R.integer.SERVANT8_CONST_ID, R.integer.SERVANT9_CONST_ID,
            R.integer.SERVANT10_CONST_ID, R.integer.SERVANT11_CONST_ID, R.integer.SERVANT12_CONST_ID,
            R.integer.SERVANT13_CONST_ID, R.integer.SERVANT14_CONST_ID, R.integer.SERVANT15_CONST_ID };

    private static final int[] SELECTORS = {
            R.drawable.service1_selector, R.drawable.service2_selector, R.drawable.service3_selector,
            R.drawable.service4_selector, R.drawable.service5_selector, R.drawable.service6_selector,
            R.drawable.service7_selector, R.drawable.service8_selector, R.drawable.service9_selector,
            R.drawable.service10_selector, R.drawable.service11_selector, R.drawable.service12_selector,
            R.drawable.service13_selector, R.drawable.service14_selector, R.drawable.service15_selector };

    /**
     * Returns the drawable serviceN_selector for the service whose const id is SERVANTN_CONST_ID, or 0
     * (no background) for any other id.
     */
    public static int getBackgroundResource(final Context context, int servantConstId) {
        for (int i = 0; i < CONST_IDS.length; i++) {
            // The first matching entry wins, so if two resources held the same value, the lower
            // index would be used.
            if (context.getResources().getInteger(CONST_IDS[i]) == servantConstId)
                return SELECTORS[i];
        }
        return 0;
    }
}
