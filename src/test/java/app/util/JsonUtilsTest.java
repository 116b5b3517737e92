package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.brasaNex.core.model.overt.ClientUpgrateInfo;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void readsFromNullOrBrokenJsonGiveDefaults() {
        JSONObject data = JsonUtils.parseObject("{not json");
        assertNull(data);
        assertEquals(1, JsonUtils.getInt(data, "freshchat", 1));
        assertNull(JsonUtils.getString(data, "freshchatid"));
        assertEquals("x", JsonUtils.getStringOrDefault(data, "whatappHelp", "x"));
        assertNull(JsonUtils.getJsonObject(data, "config"));
        assertNull(JsonUtils.parseObject(null, ClientUpgrateInfo.class));
    }

    @Test
    public void upgradeInfoSurvivesTheJsonCache() {
        ClientUpgrateInfo info = new ClientUpgrateInfo();
        info.m_updateState = 2;
        info.m_downUrl = "http://127.0.0.1/app.apk";
        info.m_packetSize = 1234L;
        ClientUpgrateInfo back = JsonUtils.parseObject(JsonUtils.toJsonString(info), ClientUpgrateInfo.class);
        assertEquals(2, back.m_updateState);
        assertEquals("http://127.0.0.1/app.apk", back.m_downUrl);
        assertEquals(1234L, back.m_packetSize);
    }
}
