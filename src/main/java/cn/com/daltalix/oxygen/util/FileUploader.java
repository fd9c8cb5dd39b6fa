/*
 * Posts two files and any string fields as one multipart request through Apache HttpClient, then
 * turns the reply into a Result. The reply text is decrypted with DesUtils, URL-decoded and parsed
 * by Gson. Upload progress reaches the listener through ProgressRequestBody.
 */
package cn.com.daltalix.oxygen.util;

import android.util.Log;

import cn.com.daltalix.oxygen.entity.Result;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.google.gson.Gson;

/**
 * 文件上传
 */
public abstract class FileUploader {
    /**
     * Blocks until the server replies, so it must run off the UI thread. Returns null when the
     * reply has no body or the JSON cannot be parsed.
     */
    public static Result upload(File file_oxygen, File file_pr, String url, Map map, ProgressRequestBody.ProgressListener listener) throws IOException, GeneralSecurityException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity multipartEntity = new ProgressRequestBody(listener);
        HttpResponse response = null;
        FileBody oxygenFileBody = new FileBody(file_oxygen);
        FileBody pulseRateFileBody = new FileBody(file_pr);
        Result res = null;
        multipartEntity.addPart("oxygen_files", oxygenFileBody);
        multipartEntity.addPart("pluse_rate_files", pulseRateFileBody);

        if (map != null && !map.isEmpty()) {
            // Keys and values are cast to String, so any other type throws ClassCastException.
            Set<Map.Entry> set = map.entrySet();

            for (Map.Entry entry : set) {
                String key = (String) entry.getKey();
                StringBody stringBody = new StringBody((String) entry.getValue());
                multipartEntity.addPart(key, stringBody);
            }
        }

        httpPost.setEntity(multipartEntity);
        System.out.println("executing request " + httpPost.getRequestLine());
        response = httpClient.execute(httpPost);
        HttpEntity resEntity = response.getEntity();
        System.out.println(response.getStatusLine());
        if (resEntity != null) {
            // The order matters: decrypt first, then URL-decode, then parse JSON. Each step
            // expects the previous step's output.
            String res_secret = EntityUtils.toString(resEntity, "utf-8");
            String res_str = DesUtils.decrypt(res_secret, "YOUR_KEY");
            res_str = URLDecoder.decode(res_str, "UTF-8");
            try {
            Gson json = new Gson();
            res = json.fromJson(res_str, Result.class);
            } catch (Exception e) {
                Log.e("Marlo", "上传图片，返回参数解析失败", e);
            }
        }
        if (resEntity != null) {
            // Consuming the entity releases the connection before the client's connection manager
            // is shut down.
            resEntity.consumeContent();
        }
        httpClient.getConnectionManager().shutdown();
        return res;
    }
}
