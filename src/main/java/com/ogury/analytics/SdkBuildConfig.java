/*
 * Holds build-time constants; ENVIRONMENT selects how the config payload is encoded.
 */
package com.ogury.analytics;

public class SdkBuildConfig {
    /**
     * The build's environment. Outside "prod" the config payload is encoded with
     * StageChain/TransformPipeline.
     */
    public static final String ENVIRONMENT = "dev";
}
