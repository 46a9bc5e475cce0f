/*
 * Covers RemoteConfig's builder rules and its expiry window. It also covers the encrypted config
 * round trip through the server and how a payload that fails to parse is handled. The digest
 * stages and reversible transforms of StageChain and TransformPipeline are tested as well, along
 * with VersionedPayload's JSON round trip. Each builder case changes one field so that a single
 * rule decides whether build throws.
 */
package com.ogury.analytics;

import static com.ogury.analytics.Fixtures.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends Fixtures {

    /**
     * Fails the test unless build rejects the config with InvalidConfigException.
     */
    private static void assertBreaks(RemoteConfig.RemoteConfigBuilder builder) {
        assertThrows(InvalidConfigException.class, builder::build);
    }

    @Test
    public void builderEnforcesEachRuleAndExpiryHasBothBounds() throws Exception {
        RemoteConfig.RemoteConfigBuilder builder = new RemoteConfig.RemoteConfigBuilder();
        RemoteConfig config = builder.config;
        // An empty config fails, and a consent string alone is enough for build to succeed,
        // returning the very object being built.
        assertBreaks(builder);
        config.consentString = "consent";
        assertSame(config, builder.build());
        config.requiresCmpId = true;
        assertBreaks(builder);
        config.cmpId = "cmp";
        config.vendors = null;
        // A null vendor set is rejected even though nothing requires vendors.
        assertBreaks(builder);
        config.vendors = new java.util.HashSet<>();
        config.requiresPurposes = true;
        config.consentId = "id";
        // requiresPurposes needs at least one Purpose, and the next case shows an empty consentId
        // is rejected too.
        assertBreaks(builder);
        config.purposes.add(new Purpose(1));
        config.consentId = "";
        assertBreaks(builder);
        config.consentId = "id";
        config.requiresApiKey = true;
        assertBreaks(builder);
        config.apiKey = "key";
        config.vendorIds.add(5);
        // This fails while purposes holds Purpose(1) but purposeIds is empty; adding id 1 clears
        // that rule. vendorIds keeps 5 with no Vendor, and build still succeeds at the end.
        assertBreaks(builder);
        config.purposeIds.add(1);
        config.requiresPublisher = true;
        config.partners.add(new Partner(1, 0));
        assertBreaks(builder);
        config.publisherCc = "FR";
        config.mode = 1;
        config.endpointUrl = null;
        // With mode 1, a null endpointUrl is rejected, yet an empty string builds, so null and
        // empty are not treated alike.
        assertBreaks(builder);
        config.endpointUrl = "";
        builder.build();
        config.consentStatus = null;
        assertBreaks(builder);

        long now = System.currentTimeMillis();
        // The expiry left by the earlier steps counts as expired. 23 h ahead is valid and 25 h
        // ahead is expired, so expiry has an upper bound as well as a lower one.
        assertTrue(config.isExpired());
        config.expiresAt = now + TimeUnit.HOURS.toMillis(23);
        assertFalse(config.isExpired());
        config.expiresAt = now + TimeUnit.HOURS.toMillis(25);
        assertTrue(config.isExpired());
    }

    @Test
    public void uploadEventsSyncsTheConfigThroughTheServerAndSavesTheAnswer() throws Exception {
        OguryAnalytics analytics = OguryAnalytics.getInstance(app);
        RemoteConfig config = Fixtures.config(server.url());
        config.enabled = true;
        config.requiresApiKey = true;
        // retryLimit 7 marks this config so the copy saved from the server's answer can be
        // recognised.
        config.retryLimit = 7;
        Fixtures.saveConfig(analytics.storage, config);
        CacheStore.writeFile(analytics.storage.getEventsFile(), "events".getBytes());

        analytics.uploadEvents(50, false);
        // The server answers each POST with the latest body for that API key, so the config post
        // comes back as itself. The loaded config must be a new object holding 7, and both posts
        // must have arrived.
        await(() -> analytics.storage.remoteConfig != null && analytics.storage.remoteConfig.retryLimit == 7
                && analytics.storage.remoteConfig != config && server.bodies.size() == 2);

        // The events file goes to the same key, in either order.
        byte[] posted = server.bodies.stream().filter(body -> !"events".equals(new String(body))).findFirst().get();
        // A first byte other than '{' shows the posted config is not plain JSON.
        assertNotEquals('{', posted[0]);
        // The key is stage 1 (SHA-256 hex, per the digest test below) applied to the API key
        // "key-1".
        byte[] key = new StageChain().addStage(1).process("key-1").getBytes();
        // Transforms 2 then 0 are applied to the posted bytes with that key, and the result must
        // parse as JSON carrying retryLimit 7.
        JSONObject decoded = new JSONObject(new String(new TransformPipeline().addTransform(2).addTransform(0).setKey(key).decrypt(posted)));
        assertEquals(7, decoded.getInt("retryLimit"));
        // Clearing the cache makes start read the file, which proves the server's answer was saved
        // to disk.
        analytics.storage.remoteConfig = null;
        List<RemoteConfig> loaded = new ArrayList<>();
        analytics.start(loaded::add);
        await(() -> loaded.size() == 1);
        assertEquals(7, loaded.get(0).retryLimit);
    }

    @Test
    public void aPayloadThatDoesNotParseKeepsThePreviousConfig() throws Exception {
        RemoteConfig previous = Fixtures.config(server.url());
        List<RemoteConfig> told = new ArrayList<>();
        ConfigManager manager = new ConfigManager(app, previous, told::add);
        ShadowLog.clear();

        // Bytes that are not a payload must leave the manager's previous config in place, pass
        // that same config to the listener and log an error.
        new ConfigDownloadTask(app, "not a payload".getBytes(), "key-1", new ConfigDownloadListener(manager))
                .execute(ServiceLocator.getInstance().getPrimaryExecutor(), false);
        await(() -> told.size() == 1);

        assertSame(previous, manager.config);
        assertSame(previous, told.get(0));
        assertFalse(ShadowLog.getLogsForTag("Ogury.Analytics").isEmpty());
    }

    /**
     * Lower-case hex, two digits per byte, matching the form StageChain.process returns.
     */
    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void stagesDigestWithTheirBlocksAndTransformsUndoThemselves() throws Exception {
        // Worked example: stage 0 with block "salt" at position 0 gives MD5 hex of "apisalt".
        // Stage 1 with block "pre" at position 1 then gives SHA-256 hex of "pre" followed by that
        // hex. So position 0 appends and position 1 prepends.
        String chained = new StageChain().addStage(0).addBlock("salt".getBytes(), 0)
                .addStage(1).addBlock("pre".getBytes(), 1).process("api");
        assertEquals(hex("SHA-256", ("pre" + hex("MD5", "apisalt".getBytes())).getBytes()), chained);

        byte[] data = "{\"a\":1}".getBytes();
        byte[] key = "k3y".getBytes();
        // Transform types 0, 1 and 2 must each change the data and decrypt back to it with the
        // same key.
        for (int type = 0; type <= 2; type++) {
            byte[] encrypted = new TransformPipeline().addTransform(type).setKey(key).encrypt(data);
            assertFalse(java.util.Arrays.equals(data, encrypted));
            assertArrayEquals(data, new TransformPipeline().addTransform(type).setKey(key).decrypt(encrypted));
        }
        // A missing key only fails when encrypt or decrypt runs. An unknown transform type 3 or
        // stage 2 fails as soon as it is added.
        assertThrows(MissingKeyException.class, () -> new TransformPipeline().addTransform(0).encrypt(data));
        assertThrows(MissingKeyException.class, () -> new TransformPipeline().addTransform(1).decrypt(data));
        assertThrows(NoSuchAlgorithmException.class, () -> new TransformPipeline().addTransform(3));
        assertThrows(NoSuchAlgorithmException.class, () -> new StageChain().addStage(2));
    }

    @Test
    public void versionedPayloadCarriesEveryFieldAndAppliesTheRules() throws Exception {
        RemoteConfig config = Fixtures.config("https://config.invalid/");
        config.enabled = true;
        config.consentId = "cid";
        config.requiresApiKey = true;
        config.requiresCmpId = true;
        config.cmpId = "cmp";
        config.consentVersion = "2";
        config.vendors.add(new Vendor(4));
        config.vendorIds.add(4);
        config.requiresPurposes = true;
        config.purposes.add(new Purpose(3));
        config.purposeIds.add(3);
        config.consentStatus = new ConsentStatus(2);
        config.version = new RemoteConfig.ConfigVersion(9, 1234L);
        config.requiresPublisher = true;
        config.partners.add(new Partner(6, 1));
        config.publisherCc = "FR";
        config.mode = 1;
        config.fallbackUrl = "https://fallback.invalid/";
        config.retryLimit = 3;
        config.timeoutMs = 500;
        VersionedPayload payload = new VersionedPayload(app);

        JSONObject json = payload.toJson(config);
        // The JSON is reparsed from its text, and toJson of the result must give the same string,
        // so every field set above survives the round trip.
        RemoteConfig back = payload.fromJson(new JSONObject(json.toString()));

        assertEquals(json.toString(), payload.toJson(back).toString());
        assertEquals(1234L, back.version.timestamp);
        assertEquals(1, back.partners.iterator().next().type);
        assertEquals(2, back.consentStatus.value);
        json.put("publisherCc", "");
        // fromJson applies the builder's rules, so an empty publisherCc with requiresPublisher set
        // is rejected as a JSONException.
        assertThrows(JSONException.class, () -> payload.fromJson(json));
    }
}
