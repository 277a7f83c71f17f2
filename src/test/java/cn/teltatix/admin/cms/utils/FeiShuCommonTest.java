/*
 * Tests FeiShuCommon against a local FeishuBot server that keeps only messages whose sign matches
 * its secret; setup runs once, and each test empties the received list before checking what
 * arrived.
 */
package cn.teltatix.admin.cms.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import feishu.FeishuBot;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class FeiShuCommonTest {
    private static final String AT_ALL = "<at user_id=\"all\">所有人</at>";

    @BeforeClass
    public static void startHost() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back here for the URL.
        int port = FeishuBot.start(0, "s3cret").getAddress().getPort();
        System.setProperty("api.feishuUrl", "http://127.0.0.1:" + port + "/hook");
        // Must equal the secret given to FeishuBot, or every sign check fails and nothing is
        // recorded.
        System.setProperty("api.feishuSecret", "s3cret");
        // Scanning cn.teltatix registers SpringUtils, so static bean lookups work, and
        // SysConfigServiceImpl, which reads the properties set above.
        new AnnotationConfigApplicationContext("cn.teltatix");
    }

    @Before
    public void clear() {
        // received is static and shared, so it is emptied before each test to keep indexes
        // starting from zero.
        FeishuBot.received.clear();
    }

    private static String text(int i) {
        return FeishuBot.received.get(i).getJSONObject("content").getString("text");
    }

    @Test
    public void feishuSendPostsSignedTextAndSkipsEmpty() throws Exception {
        FeiShuCommon.feishuSend("");
        FeiShuCommon.feishuSend("hello");
        assertEquals(1, FeishuBot.received.size());
        assertEquals("hello" + AT_ALL, text(0));
    }

    @Test
    public void feishuMarkDownSendPostsOneRowOrFallsBackToText() throws Exception {
        String two = "{\"tag\":\"text\",\"text\":\"a\"},{\"tag\":\"text\",\"text\":\"b\"}";
        assertTrue(FeiShuCommon.feishuMarkDownSend(JSONArray.parseArray("[" + two + "]")));
        JSONObject post = FeishuBot.received.get(0);
        assertEquals("post", post.getString("msg_type"));
        assertEquals(JSONArray.parseArray("[[" + two + ",{\"tag\":\"at\",\"user_id\":\"all\",\"user_name\":\"所有人\"}]]"),
                post.getJSONObject("content").getJSONObject("post").getJSONObject("zh_cn").getJSONArray("content"));
        assertTrue(FeiShuCommon.feishuMarkDownSend(new JSONArray()));
        assertEquals("更新完成，暂无新文章" + AT_ALL, text(1));
    }

    @Test
    public void nothingIsSentWithoutSecret() throws Exception {
        // Cleared after startup, so the lookup must see the change; the finally block restores it
        // for later tests.
        System.clearProperty("api.feishuSecret");
        try {
            FeiShuCommon.feishuSend("hello");
            assertTrue(FeiShuCommon.feishuMarkDownSend(JSONArray.parseArray("[{}]")));
            assertEquals(0, FeishuBot.received.size());
        }
        finally {
            System.setProperty("api.feishuSecret", "s3cret");
        }
    }
}
