/*
 * Fixed-index checks of UserInfoUtil's static lookups, with no rule or shared state, so each
 * assertion stands on its own.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CN build's positions of "other" and the values sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoUtilTest {

    @Test
    public void otherPositionsOfTheCnLists() {
        // Position 5 counts as "other" in both the school list and the school type list, while 8
        // and 4 do not.
        assertTrue(UserInfoUtil.isSchoolOther(5));
        assertFalse(UserInfoUtil.isSchoolOther(8));
        assertTrue(UserInfoUtil.isSchoolTypeOther(5));
        assertFalse(UserInfoUtil.isSchoolTypeOther(4));
    }

    @Test
    public void serverValues() {
        // Most occupation positions are sent unchanged, as 2 shows, but position 3 is sent as 100.
        assertEquals(100, UserInfoUtil.occupationServerValue(3));
        assertEquals(2, UserInfoUtil.occupationServerValue(2));
        // Prefecture positions become two-digit strings, so 5 becomes "05" and 48 stays "48",
        // while position 33 is sent as "1000" instead.
        assertEquals("1000", UserInfoUtil.prefectureServerValue(33));
        assertEquals("05", UserInfoUtil.prefectureServerValue(5));
        assertEquals("48", UserInfoUtil.prefectureServerValue(48));
    }
}
