/*
 * Maps a RemoteConfig to a flat JSONObject and back. toJson copies each field into a map, turning
 * vendors and purposes into id lists, partners into [id, type] pairs, and the version and consent
 * status into plain numbers. fromJson reads the same keys onto a RemoteConfigBuilder's config and
 * returns its build, so both methods must agree on key names and value types. The Context argument
 * is not kept.
 */
package com.ogury.analytics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON form of a RemoteConfig, as saved to the config file and exchanged with the config server.
 * fromJson builds through RemoteConfigBuilder, so a config breaking its rules is refused.
 */
public class VersionedPayload {

    public VersionedPayload(Context context) {
    }

    public JSONObject toJson(RemoteConfig config) {
        // A HashMap has no key order, so the JSON text order can vary. Readers look values up by
        // key, so fromJson is unaffected.
        Map<String, Object> map = new HashMap<>();
        map.put("expiresAt", config.expiresAt);
        map.put("enabled", config.enabled);
        map.put("consentString", config.consentString);
        map.put("consentId", config.consentId);
        map.put("requiresApiKey", config.requiresApiKey);
        map.put("apiKey", config.apiKey);
        map.put("requiresCmpId", config.requiresCmpId);
        map.put("cmpId", config.cmpId);
        map.put("consentVersion", config.consentVersion);
        // Vendor holds only an id, so a list of ids is enough to rebuild each one on read.
        List<Integer> vendors = new ArrayList<>();
        for (Vendor vendor : config.vendors) {
            vendors.add(vendor.id);
        }
        map.put("vendors", vendors);
        // The Set is put as it is; JSONObject turns collections, including the nested partner
        // lists, into JSON arrays, which readIds and fromJson read back.
        map.put("vendorIds", config.vendorIds);
        map.put("requiresPurposes", config.requiresPurposes);
        List<Integer> purposes = new ArrayList<>();
        for (Purpose purpose : config.purposes) {
            purposes.add(purpose.id);
        }
        map.put("purposes", purposes);
        map.put("purposeIds", config.purposeIds);
        // Only the numeric value of the consent status is written; fromJson builds a new
        // ConsentStatus from it.
        map.put("consentStatus", config.consentStatus.value);
        // The version is split into versionNumber and versionTimestamp, and fromJson joins them
        // back into one ConfigVersion.
        map.put("versionNumber", config.version.number);
        map.put("versionTimestamp", config.version.timestamp);
        map.put("requiresPublisher", config.requiresPublisher);
        List<List<Integer>> partners = new ArrayList<>();
        for (Partner partner : config.partners) {
            // Each partner becomes a two-item list with the id first, so partner 1 of type 0 is
            // written as [1, 0].
            partners.add(Arrays.asList(partner.id, partner.type));
        }
        map.put("partners", partners);
        map.put("publisherCc", config.publisherCc);
        map.put("mode", config.mode);
        map.put("endpointUrl", config.endpointUrl);
        map.put("fallbackUrl", config.fallbackUrl);
        map.put("retryLimit", config.retryLimit);
        map.put("timeoutMs", config.timeoutMs);
        return new JSONObject(map);
    }

    public RemoteConfig fromJson(JSONObject json) throws JSONException {
        // Fields are written straight onto the builder's config; the builder's rules apply only
        // when build runs at the end.
        RemoteConfig.RemoteConfigBuilder builder = new RemoteConfig.RemoteConfigBuilder();
        RemoteConfig config = builder.config;
        // Every key is required. A missing key, or a value that cannot be read as the requested
        // type, makes the get call throw JSONException, so a partly written config file is
        // refused.
        config.expiresAt = json.getLong("expiresAt");
        config.enabled = json.getBoolean("enabled");
        config.consentString = json.getString("consentString");
        config.consentId = json.getString("consentId");
        config.requiresApiKey = json.getBoolean("requiresApiKey");
        config.apiKey = json.getString("apiKey");
        config.requiresCmpId = json.getBoolean("requiresCmpId");
        config.cmpId = json.getString("cmpId");
        config.consentVersion = json.getString("consentVersion");
        JSONArray vendors = json.getJSONArray("vendors");
        for (int i = 0; i < vendors.length(); i++) {
            // Items are appended to the builder's collections in the same order as the array.
            config.vendors.add(new Vendor(vendors.getInt(i)));
        }
        // readIds adds to a Set, so duplicate ids in the array collapse into one.
        readIds(json.getJSONArray("vendorIds"), config.vendorIds);
        config.requiresPurposes = json.getBoolean("requiresPurposes");
        JSONArray purposes = json.getJSONArray("purposes");
        for (int i = 0; i < purposes.length(); i++) {
            config.purposes.add(new Purpose(purposes.getInt(i)));
        }
        readIds(json.getJSONArray("purposeIds"), config.purposeIds);
        config.consentStatus = new ConsentStatus(json.getInt("consentStatus"));
        config.version = new RemoteConfig.ConfigVersion(json.getInt("versionNumber"), json.getLong("versionTimestamp"));
        config.requiresPublisher = json.getBoolean("requiresPublisher");
        JSONArray partners = json.getJSONArray("partners");
        for (int i = 0; i < partners.length(); i++) {
            // Each pair is read by position, 0 for the id and 1 for the type. A pair with fewer
            // than two items throws JSONException.
            config.partners.add(new Partner(partners.getJSONArray(i).getInt(0), partners.getJSONArray(i).getInt(1)));
        }
        config.publisherCc = json.getString("publisherCc");
        config.mode = json.getInt("mode");
        config.endpointUrl = json.getString("endpointUrl");
        config.fallbackUrl = json.getString("fallbackUrl");
        config.retryLimit = json.getInt("retryLimit");
        config.timeoutMs = json.getInt("timeoutMs");
        // build validates the filled config. Its InvalidConfigException is rethrown as
        // JSONException, so callers handle malformed JSON and invalid content through one
        // exception type.
        try {
            return builder.build();
        } catch (InvalidConfigException e) {
            throw new JSONException("invalid config", e);
        }
    }

    /**
     * Adds each int in the array to the given set; an item that is not a number makes getInt throw
     * JSONException.
     */
    private static void readIds(JSONArray array, Set<Integer> ids) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getInt(i));
        }
    }
}
