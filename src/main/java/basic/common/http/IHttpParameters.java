/*
 * Parameters plus a tag that OkHttpUtil attaches to each request, which lets cancel(tag) find it.
 */
package basic.common.http;

import java.util.HashMap;

/**
 * HTTP请求参数
 */
public interface IHttpParameters {

    Object getTag();

    IHttpParameters setTag(Object tag);

    // 拼成查询串
    String fromMap();

    // 作为表单提交的参数
    HashMap<String, String> toMap();
}
