/*
 * Builder.build returns a new empty config; the private constructor leaves Builder as the only way
 * to get one.
 */
package com.ixvolio.mallsdk.videoplayer.player;

/**
 * Settings for {@link IjkVideoView}, made by {@link Builder}. The callers set no option, so a config holds none:
 * the view plays the URL once, from the start.
 */
public class PlayerConfig {

    private PlayerConfig() {
    }

    public static class Builder {

        public PlayerConfig build() {
            return new PlayerConfig();
        }
    }
}
