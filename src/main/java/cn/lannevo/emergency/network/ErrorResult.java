package cn.lannevo.emergency.network;

import java.io.Serializable;

/**
 * 返回数据异常时的格式
 * 1.  {"timestamp":1509953964547,
 * "status":401,
 * "error":"Unauthorized",
 * "exception":"org.springframework.security.authentication.InsufficientAuthenticationException",
 * "message":"There is no client authentication. Try adding an appropriate authentication filter.",
 * "path":"/oauth/token"}
 * <p>
 * 2.  {"timestamp":1509954138876,
 * "status":401,
 * "error":"Unauthorized",
 * "exception":"org.springframework.security.oauth2.common.exceptions.UnauthorizedClientException",
 * "message":"Bad credentials",
 * "path":"/oauth/token"}
 * <p>
 * 3.  status 过期  error 反正你就是这个错误 Unauthorized
 * "exception":"org.springframework.security.oauth2.common.exceptions.InvalidTokenException",
 * "message":"Invalid access token: ACCESS_TOKEN_PLACEHOLDER",
 * "path":"/userInfo"
 */

public class ErrorResult implements Serializable {
    public long timestamp;
    public int status;
    public String error;
    public String exception;
    public String message;
    public String path;//你访问的路径
}
