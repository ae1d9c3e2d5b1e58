/*
 * Tests two rules without screens. Version comparison is checked both as a yes/no "is the second
 * newer" and as a three-way result where null means equal. Region selection is checked as the
 * manager's fallback to the first region, and as switching the checked region by name. A reset
 * before each test lets the region test start with nothing checked.
 */
package cn.alvarel.k12cloudslv1.activity;

import android.content.Context;

import cn.alvarel.k12cloudslv1.Host;
import cn.alvarel.k12cloudslv1.response.RegionModel;
import cn.alvarel.k12cloudslv1.utils.RegionManager;
import cn.alvarel.k12cloudslv1.utils.SharedPrefUtils;
import cn.alvarel.k12cloudslv1.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the login jobs rest on: version comparison and the region in use. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * The application context that both tests pass to the managers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forget() throws Exception {
        // The region test below expects no region to be checked at its start, so state is reset
        // before each test.
        Host.newProcess();
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        // offer of a newer PC program (login, home)
        assertTrue(Utils.isVersionNewer("1.9.0", "1.10.0"));
        assertTrue(Utils.isVersionNewer("0.0", "1.0.0"));
        // An empty first version counts as older than 0.1; equal versions are not newer.
        assertTrue(Utils.isVersionNewer("", "0.1"));
        assertFalse(Utils.isVersionNewer("1.1.0", "1.0.9"));
        assertFalse(Utils.isVersionNewer("1.0.0", "1.0.0"));
        // the PC's version against the downloaded one (after connecting): true when the first is newer
        assertTrue(Utils.compareVersion("1.1", "1.0.9"));
        assertFalse(Utils.compareVersion("1.0.0", "1.0.1"));
        assertFalse(Utils.compareVersion("0", "1.0.0"));
        assertNull(Utils.compareVersion("1.0", "1.0.0"));
    }

    @Test
    public void withNoRegionCheckedTheFirstIsUsedAndStored() {
        RegionManager regions = RegionManager.getInstance();
        // With nothing saved, the first built-in region becomes current and is stored with its
        // checked flag set.
        assertEquals("dev(debug显示)", regions.getCurrentRegion(context).getRegionName());
        assertEquals("http://dev.approute.example/api/route", regions.getCurrentRegion(context).getRouter());
        List<RegionModel> stored = (List<RegionModel>) SharedPrefUtils.getObject(context, "region_info_const_key");
        assertTrue(stored.get(0).isChecked());

        // Saving a list in which nothing is checked makes its first entry current again.
        regions.saveRegions(context, Arrays.asList(new RegionModel("本地", "http://a/api/route", "", false),
                new RegionModel("测试", "http://b/api/route", "", false)));
        assertEquals("本地", regions.getCurrentRegion(context).getRegionName());
        // Checking by name switches the router, and getCurrentRegionName, which takes no context,
        // follows the switch.
        regions.rebuildWithChecked(context, "测试");
        assertEquals("http://b/api/route", regions.getCurrentRegion(context).getRouter());
        assertEquals("测试", regions.getCurrentRegionName());
    }
}
