package cm.pass.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi {

    /**
     * The result handed to the TokenListener. Its keys are the lower-case names of the arguments;
     * "resultcode" "000" means success.
     */
    public static JSONObject buildResult(String resultCode, String token, String securityphone, String openId, String resultDesc, String sourceid, String authType) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultcode", resultCode);
            result.put("token", token);
            result.put("securityphone", securityphone);
            result.put("openid", openId);
            result.put("resultdesc", resultDesc);
            result.put("sourceid", sourceid);
            result.put("authtype", authType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
