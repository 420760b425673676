/*
 * Loads the system partition's build.prop into a Properties table once per getInstance call, so
 * each call reads the file again. getProperty then answers from that snapshot and returns the
 * default for an absent key.
 */
package com.prirevo.gamepad.sdk.input;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build.prop, read as properties.
 */
public class BuildProperties {
    private final Properties mProperties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        // The finally closes the stream even when load fails, and the IOException still reaches
        // the caller.
        try {
            mProperties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * Throws IOException when build.prop is missing or can't be read.
     */
    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
