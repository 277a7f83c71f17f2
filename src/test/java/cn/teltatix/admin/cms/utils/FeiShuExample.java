package cn.teltatix.admin.cms.utils;

import com.alibaba.fastjson.JSONArray;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Sends a text message (args[0]) and a post of the JSON array args[1].
 */
public class FeiShuExample {
    public static void main(String[] args) throws Exception {
        // The context must exist before sending. args[1] must parse as a JSON array.
        new AnnotationConfigApplicationContext("cn.teltatix");
        FeiShuCommon.feishuSend(args[0]);
        FeiShuCommon.feishuMarkDownSend(JSONArray.parseArray(args[1]));
    }
}
