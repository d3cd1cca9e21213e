/*
 * Stand-in for the China Telecom OOS SDK's BasicAWSCredentials (the SDK is not served).
 */
package com.amazonaws.auth;

public class BasicAWSCredentials {
    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
