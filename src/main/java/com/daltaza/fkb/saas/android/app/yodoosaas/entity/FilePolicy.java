package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

/**
 * What the server allows for one upload to OSS ("/oss/policy"): where to put the file, how to sign
 * it, and the callback OSS makes to the server.
 */
public class FilePolicy {
    private String policy;
    // host without scheme
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;
    // object key
    private String key;
    private String contentType;
    private String objectAcl;
    // value of the x-oss-callback header
    private String callBack;

    public String getPolicy() {
        return policy;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public String getContentType() {
        return contentType;
    }

    public String getObjectAcl() {
        return objectAcl;
    }

    public String getCallBack() {
        return callBack;
    }
}
