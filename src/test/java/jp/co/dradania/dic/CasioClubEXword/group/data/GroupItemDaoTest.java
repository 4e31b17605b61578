/*
 * Checks how GroupItemDao.updateAndOptimize syncs the group_info table against a list from the
 * service. A stored row that comes back enabled keeps all its fields except name and permission
 * limit. A number not yet stored is inserted and flagged new. A row that comes back disabled, or
 * does not come back at all, is deleted. Each test gets a fresh writable database from
 * DBOpenHelper.
 */
package jp.co.dradania.dic.CasioClubEXword.group.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import jp.co.dradania.dic.CasioClubEXword.common.DBOpenHelper;

/** updateAndOptimize on the group_info table that DBOpenHelper creates. */
@RunWith(RobolectricTestRunner.class)
public class GroupItemDaoTest {

    /**
     * Opened in open() before each test and closed in close() after it; the DAO wraps this same
     * connection.
     */
    private SQLiteDatabase db;
    private GroupItemDao dao;

    @Before
    public void open() {
        db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        dao = new GroupItemDao(db);
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Sets only number, name and enabled, so every other field keeps the default of a new
     * GroupItem.
     */
    static GroupItem item(String number, String name, boolean enabled) {
        GroupItem item = new GroupItem();
        item.setNumber(number);
        item.setName(name);
        item.setIsEnabled(enabled);
        return item;
    }

    @Test
    public void insertsRefreshesAndDropsRows() {
        // Every field is set here so the test can see which ones the update keeps.
        GroupItem stored = item("AAAA-0000-0000-0001", "old name", true);
        stored.setCreateCode("code1");
        stored.setAccessKey("0123456789abcdef");
        stored.setReadDate(new Date(1000L));
        stored.setIsNew(false);
        dao.insert(stored);
        // Row 0002 will come back disabled and row 0003 will not come back at all. Both should be
        // deleted.
        dao.insert(item("AAAA-0000-0000-0002", "dissolved", true));
        dao.insert(item("AAAA-0000-0000-0003", "not listed", true));

        GroupItem renamed = item("AAAA-0000-0000-0001", "new name", true);
        renamed.setPermissionLimit(false);
        // Three stored rows plus one new number (0004), minus the two dropped rows, leaves 2 rows.
        dao.updateAndOptimize(Arrays.asList(renamed,
                item("AAAA-0000-0000-0002", "", false),
                item("AAAA-0000-0000-0004", "joined", true)));

        assertEquals(2, dao.getCount());
        GroupItem kept = dao.findByGroupNumber("AAAA-0000-0000-0001");
        assertEquals("new name", kept.getName());
        assertFalse(kept.getPermissionLimit());
        // only name and permission change on a stored row
        assertEquals("code1", kept.getCreateCode());
        assertEquals("0123456789abcdef", kept.getAccessKey());
        assertEquals(1000L, kept.getReadDate().getTime());
        assertFalse(kept.getIsNew());
        // The number inserted by the update is flagged new, while the kept row keeps its stored
        // false.
        assertTrue(dao.findByGroupNumber("AAAA-0000-0000-0004").getIsNew());
        assertNull(dao.findByGroupNumber("AAAA-0000-0000-0002"));
        assertNull(dao.findByGroupNumber("AAAA-0000-0000-0003"));
        // Only row 0001 was given a create code, and the inserted 0004 has none, so the count is
        // 1.
        assertEquals(1, dao.getCreateCodeCount());
    }

    @Test
    public void emptyListEmptiesTheTable() {
        dao.insert(item("AAAA-0000-0000-0001", "a", true));
        // An empty list from the service deletes every stored row.
        dao.updateAndOptimize(Collections.<GroupItem>emptyList());
        assertEquals(0, dao.getCount());
    }
}
