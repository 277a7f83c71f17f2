/*
 * Sends text notices to a group-chat webhook bot, using the URL and signing secret stored in
 * system config. Each send reads both config values, signs the current time in seconds with
 * HMAC-SHA256, and posts a JSON body holding the timestamp and signature. Every message ends with
 * a mention of all members. Failures are only logged, so callers never learn whether delivery
 * worked.
 */
package cn.teltatix.admin.cms.utils;

import cn.teltatix.common.utils.spring.SpringUtils;
import cn.teltatix.system.service.ISysConfigService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import dm.jdbc.util.StringUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeiShuCommon {
    private static final Logger log = LoggerFactory.getLogger(FeiShuCommon.class);
    /**
     * Looked up once, when the class is first initialized, and shared by both methods.
     */
    private static ISysConfigService sysConfigService = SpringUtils.getBean(ISysConfigService.class);

    public static void feishuSend(String msg) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        try {
            // An empty message or a missing secret or URL returns quietly, and nothing is posted.
            if (StringUtil.isEmpty(msg)) return;
            String secret = sysConfigService.selectConfigByKey("api.feishuSecret");
            String webhookUrl = sysConfigService.selectConfigByKey("api.feishuUrl");
            if (StringUtil.isEmpty(secret) || StringUtil.isEmpty(webhookUrl)) return;
            // The timestamp is in seconds. The same value is signed and sent as a string in the
            // body, so the two must stay identical.
            Long timestamp = System.currentTimeMillis() / 1000L;
            System.out.println(timestamp);
            // Signature: HMAC-SHA256 keyed with "timestamp\nsecret" over empty data, Base64-encoded
            String stringToSign = timestamp + "\n" + secret;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(stringToSign.getBytes("UTF-8"), "HmacSHA256"));
            byte[] signData = mac.doFinal(new byte[] {});
            // The 32-byte digest encodes to 44 Base64 characters.
            String sign = Base64.getEncoder().encodeToString(signData);
            System.out.println(sign);
            JSONObject params = new JSONObject();
            params.put("msg_type", "text");
            params.put("timestamp", timestamp + "");
            params.put("sign", sign);

            JSONObject content = new JSONObject();
            // Appends an all-members mention tag to the plain text.
            content.put("text", msg + "<at user_id=\"all\">所有人</at>");
            params.put("content", content);
            String rlt = ApiCommon.postJSON(webhookUrl, params.toJSONString(), null, null);
            log.info("飞书机器人返回:" + rlt);
        }
        catch (Exception e) {
            log.info("飞书机器人保存:" + e.getMessage());
        }
    }

    /**
     * Sends a rich "post" message whose single line is made of the caller's element objects. It
     * returns true on every path: empty input, missing config, success or a caught exception.
     */
    public static boolean feishuMarkDownSend(JSONArray msg) throws IOException {
        try {
            // A null or empty array becomes the fixed plain-text notice, sent through feishuSend.
            if (msg == null || msg.size() == 0) {
                feishuSend("更新完成，暂无新文章");
                return true;
            }
            String secret = sysConfigService.selectConfigByKey("api.feishuSecret");
            String webhookUrl = sysConfigService.selectConfigByKey("api.feishuUrl");
            if (StringUtil.isEmpty(secret) || StringUtil.isEmpty(webhookUrl)) return true;
            Long timestamp = System.currentTimeMillis() / 1000L;
            System.out.println(timestamp);
            // Signature: HMAC-SHA256 keyed with "timestamp\nsecret" over empty data, Base64-encoded
            String stringToSign = timestamp + "\n" + secret;
            Mac mac = Mac.getInstance("HmacSHA256");

            mac.init(new SecretKeySpec(stringToSign.getBytes("UTF-8"), "HmacSHA256"));
            byte[] signData = mac.doFinal(new byte[] {});
            String sign = Base64.getEncoder().encodeToString(signData);
            System.out.println(sign);
            JSONObject params = new JSONObject();
            params.put("msg_type", "post");
            params.put("timestamp", timestamp + "");
            params.put("sign", sign);

            JSONObject post = new JSONObject();
            JSONObject zh_cn = new JSONObject();
            JSONObject cn = new JSONObject();


            JSONArray content = new JSONArray();

            cn.put("title", "");
            JSONObject at = new JSONObject();
            at.put("tag", "at");
            at.put("user_id", "all");
            at.put("user_name", "所有人");
            // Adds the mention element to the end of the caller's own array, so the caller sees
            // the extra element afterwards.
            msg.add(at);
            // content is a list of lines. Wrapping msg once gives
            // {post:{zh_cn:{title:"",content:[[...msg, at]]}}}.
            content.add(msg);
            cn.put("content", content);
            zh_cn.put("zh_cn", cn);
            post.put("post", zh_cn);
            params.put("content", post);
            log.info("飞书机器入参:" + params);
            String rlt = ApiCommon.postJSON(webhookUrl, params.toJSONString(), null, null);
            log.info("飞书机器人返回:" + rlt);
        }
        catch (Exception e) {
            log.info("飞书机器人保存:" + e.getMessage());
        }
        return true;
    }
}
