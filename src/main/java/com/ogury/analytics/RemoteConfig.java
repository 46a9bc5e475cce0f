/*
 * Holds a consent and endpoint configuration and decides when it has expired. RemoteConfigBuilder
 * fills a fresh instance with empty strings, empty sets, false flags and zero numbers. Callers
 * then set fields on its config directly, and build checks cross-field rules in a fixed order,
 * throwing InvalidConfigException at the first rule broken. ConfigVersion pairs a number with a
 * timestamp, and its no-argument constructor sets both to zero.
 */
package com.ogury.analytics;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RemoteConfig {

    public long expiresAt;
    public boolean enabled;
    public String consentString;
    public String consentId;
    public boolean requiresApiKey;
    public String apiKey;
    public boolean requiresCmpId;
    public String cmpId;
    public String consentVersion;
    public Set<Vendor> vendors;
    public Set<Integer> vendorIds;
    public boolean requiresPurposes;
    public Set<Purpose> purposes;
    public Set<Integer> purposeIds;
    public ConsentStatus consentStatus;
    public ConfigVersion version;
    public boolean requiresPublisher;
    public Set<Partner> partners;
    public String publisherCc;
    public int mode;
    public String endpointUrl;
    public String fallbackUrl;
    public int retryLimit;
    public int timeoutMs;

    public static class RemoteConfigBuilder {

        /**
         * Callers write fields straight onto this instance before calling build.
         */
        public RemoteConfig config;

        public RemoteConfigBuilder() {
            config = new RemoteConfig();
            // consentString starts empty, so build throws unless a caller sets a non-empty value.
            config.consentString = "";
            config.enabled = false;
            config.expiresAt = 0L;
            config.requiresCmpId = false;
            config.cmpId = "";
            config.consentVersion = "";
            config.vendors = new HashSet<>();
            config.requiresPurposes = false;
            config.purposes = new HashSet<>();
            config.version = new ConfigVersion();
            config.consentId = "";
            config.requiresApiKey = false;
            config.apiKey = "";
            config.vendorIds = new HashSet<>();
            config.purposeIds = new HashSet<>();
            config.requiresPublisher = false;
            config.partners = new HashSet<>();
            config.publisherCc = "";
            config.mode = 0;
            config.endpointUrl = "";
            config.fallbackUrl = "";
            config.retryLimit = 0;
            config.timeoutMs = 0;
            // consentStatus starts non-null, so the final null check in build passes by default.
            config.consentStatus = new ConsentStatus(0);
        }

        /**
         * Returns the builder's own instance rather than a copy, so later writes through config
         * change the built object. Example: with consentString set, requiresCmpId true and cmpId
         * left at "", the second check throws.
         */
        public RemoteConfig build() throws InvalidConfigException {
            if (config.consentString == null || config.consentString.isEmpty()) {
                throw new InvalidConfigException();
            } else if (config.requiresCmpId && (config.cmpId == null || config.cmpId.isEmpty())) {
                throw new InvalidConfigException();
            } else if (config.vendors == null) {
                throw new InvalidConfigException();
            } else if (config.requiresPurposes &&
                    (config.purposes == null ||
                            config.purposes.isEmpty() ||
                            config.consentId == null ||
                            config.consentId.isEmpty() ||
                            config.version == null)) {
                throw new InvalidConfigException();
            } else if (config.requiresApiKey &&
                    (config.apiKey == null || config.apiKey.isEmpty())) {
                throw new InvalidConfigException();
            } else if (!config.vendorIds.isEmpty() &&
                    (config.purposeIds == null || config.purposeIds.isEmpty())) {
                throw new InvalidConfigException();
            } else if (config.requiresPublisher &&
                    (config.partners == null || config.partners.isEmpty() ||
                            config.publisherCc == null || config.publisherCc.isEmpty())) {
                throw new InvalidConfigException();
            } else if (config.mode != 0 &&
                    (config.endpointUrl == null || config.fallbackUrl == null)) {
                throw new InvalidConfigException();
            } else if (config.consentStatus == null) {
                throw new InvalidConfigException();
            }
            return config;
        }
    }

    // An expiry lying more than a day ahead of the clock is treated as expired as well
    public boolean isExpired() {
        // Example: a config whose expiresAt stays at the builder default of 0 is below the current
        // time, so it reports expired until expiresAt is set.
        return expiresAt > ClockSource.now() + TimeUnit.DAYS.toMillis(1) ||
                expiresAt < System.currentTimeMillis();
    }

    public static class ConfigVersion {

        public int number;
        public long timestamp;

        public ConfigVersion() {
            this.number = 0;
            this.timestamp = 0L;
        }

        public ConfigVersion(int number, long timestamp) {
            this.number = number;
            this.timestamp = timestamp;
        }
    }
}
