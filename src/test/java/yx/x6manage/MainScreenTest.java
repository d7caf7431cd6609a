/*
 * Tests of the main screen and the helpers behind it: the tile grid must follow the logged-in
 * user's permissions, JsonUtil must read the server's reply envelope and convert objects into DTOs
 * and maps, and YxGlobal.haveQx must check one flag of one permission row.
 */
package yx.x6manage;

import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import yx.AppTest;
import yx.dto.XtGpmbmenuDTO;
import yx.util.JsonUtil;
import yx.util.YxGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    static List<String> tiles(MainActivity main) {
        // Populates the grid so its child views exist, then reads each tile's op_title text in
        // grid order.
        GridView grid = main.findViewById(R.id.op_grid);
        shadowOf(grid).populateItems();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.op_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void mainScreenShowsTheTilesOfTheUsersPermissions() {
        // This user has the today's-sales permission but neither price-anomaly one; the password
        // tile appears for this user as well.
        List<String> titles = tiles(main("lisi", "654321"));
        assertTrue(titles.contains("今日销售"));
        assertFalse(titles.contains("采购价格异常"));
        assertFalse(titles.contains("零售价格异常"));
        assertTrue(titles.contains("修改密码"));
    }

    @Test
    public void envelopeAndObjectsAreReadAsTheServerSendsThem() throws Exception {
        JSONObject reply = new JSONObject("{\"error\":true,\"message\":\"密码错误\"}");
        // isError reads the "error" flag and getMessage reads "message"; a reply with no message
        // gives "".
        assertTrue(JsonUtil.isError(reply));
        assertEquals("密码错误", JsonUtil.getMessage(reply));
        JSONObject ok = new JSONObject("{\"error\":false,\"vo\":{\"qxid\":\"bb_jrxs\",\"pc\":1,\"pcb\":\"0\",\"x\":null}}");
        assertFalse(JsonUtil.isError(ok));
        assertEquals("", JsonUtil.getMessage(new JSONObject("{}")));
        // The numeric "pc" and the string "pcb" both become int fields, 1 and 0; in jsonToMap a
        // JSON null becomes "".
        XtGpmbmenuDTO qx = (XtGpmbmenuDTO) JsonUtil.jsonToObject(ok.getJSONObject("vo"), XtGpmbmenuDTO.class);
        assertEquals(1, qx.getPc());
        assertEquals(0, qx.getPcb());
        assertEquals("", JsonUtil.jsonToMap(ok.getJSONObject("vo")).get("x"));
    }

    @Test
    public void havingAPermissionNeedsItsFlagSet() throws Exception {
        List<XtGpmbmenuDTO> list = new ArrayList<XtGpmbmenuDTO>();
        // One permission row, bb_jrxs, with pc set to 1 and pcb set to 0. haveQx is true only for
        // a row that exists and has that flag set, so a flag of 0 or an unknown permission id both
        // give false.
        list.add((XtGpmbmenuDTO) JsonUtil.jsonToObject(new JSONObject("{\"qxid\":\"bb_jrxs\",\"pc\":1,\"pcb\":0}"), XtGpmbmenuDTO.class));
        YxGlobal.setQxList(list);
        assertTrue(YxGlobal.haveQx("bb_jrxs", "pc"));
        assertFalse(YxGlobal.haveQx("bb_jrxs", "pcb"));
        assertFalse(YxGlobal.haveQx("bb_mykc", "pc"));
    }
}
