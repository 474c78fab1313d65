// Stand-in for the Batch SDK configuration: it only holds the API key.
package com.batch.android;

public class Config {
    private final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
