/*
 * Adds relay joining to class_420 through three injections that share field_2463's text. At the
 * end of updateSelectButtonStatus it sets field_2462.field_22763 when TunnelyResolver accepts the
 * input, and at the end of init it installs a responder that runs method_2169 and then endpoint
 * detection. At the head of onSelect a parsed endpoint has its text normalized, starts
 * ClientTunnelManager.connectToServer and cancels the vanilla handler. Two instance flags hold
 * state: one so the text and toast change only when the input switches between endpoint and
 * non-endpoint, one to stop nested text rewrites.
 */
package org.braretec.tunnelyrefab.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_420;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.braretec.tunnelyrefab.tunnel.ClientTunnelManager;
import org.braretec.tunnelyrefab.ui.ToastNotificationManager;
import org.braretec.tunnelyrefab.ui.screens.ConnectionInfoScreen;
import org.braretec.tunnelyrefab.util.TunnelyResolver;

/**
 * Allows joining relay endpoints from the Direct Connect screen.
 * Intercepts presses of Join and connects through Tunnely when input matches
 * the relay endpoint pattern.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_420.class)
public abstract class DirectJoinServerScreenMixin {
    @Shadow private class_4185 field_2462;
    @Shadow private class_342 field_2463;

    @Shadow private void method_2169() {}

    /**
     * Starts false, so the first endpoint input counts as a switch.
     */
    private boolean tunnelyrefab$lastWasEndpoint = false;
    private boolean tunnelyrefab$normalizing = false;

    @Inject(method = "updateSelectButtonStatus", at = @At("TAIL"))
    private void tunnelyrefab$allowTunnelyUrls(CallbackInfo ci) {
        // Enable button when the input matches a Tunnely endpoint even if vanilla validation fails
        String input = this.field_2463.method_1882();
        // Only ever sets the flag to true; for non-endpoint input the value from the vanilla check
        // stays as it was.
        if (!this.field_2462.field_22763 && TunnelyResolver.isEndpoint(input)) {
            this.field_2462.field_22763 = true;
        }
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void tunnelyrefab$wireResponder(CallbackInfo ci) {
        // Chain: run vanilla validation, then our detection
        this.field_2463.method_1863((text) -> {
            // The text argument is ignored and both steps reread field_2463, so method_2169 acts
            // before detection.
            method_2169();
            tunnelyrefab$onInputChanged();
        });
    }

    @Inject(method = "onSelect", at = @At("HEAD"), cancellable = true)
    private void tunnelyrefab$interceptTunnelyEndpoint(CallbackInfo ci) {
        // Intercept connection when relay endpoint is present
        String input = field_2463.method_1882();
        var endpoint = TunnelyResolver.parseEndpoint(input);
        // Returning without ci.cancel() lets the vanilla onSelect body run.
        if (endpoint == null) return; // let vanilla handle

        tunnelyrefab$setNormalizedText(endpoint);

        // Show info toast
        ToastNotificationManager.getInstance().showWarning("Tunnely", "Connecting via relay " + endpoint.relayUrl + " (session " + endpoint.sessionId + ")");

        // The success callback is empty; failure gives a toast plus a ConnectionInfoScreen whose
        // action retries with the same captured relayUrl and sessionId.
        ClientTunnelManager.getInstance().connectToServer(
            endpoint.relayUrl,
            endpoint.sessionId,
            () -> {},
            (err) -> {
                ToastNotificationManager.getInstance().showWarning("Tunnely", "Connection failed: " + err);
                // Open custom error screen on main thread
                String type = tunnelyrefab$categorizeError(err);
                // The screen is built inside execute, so it reads mc.field_1755 as the parent only
                // when the task runs.
                class_310.method_1551().execute(() -> {
                    class_310 mc = class_310.method_1551();
                    mc.method_1507(new ConnectionInfoScreen(
                        mc.field_1755,
                        "Direct Connection",
                        type,
                        err,
                        () -> {
                            // A second failure shows a toast but no new screen.
                            ClientTunnelManager.getInstance().connectToServer(endpoint.relayUrl, endpoint.sessionId, () -> {}, (e2) -> ToastNotificationManager.getInstance().showWarning("Tunnely", "Connection failed: " + e2));
                        }
                    ));
                });
            }
        );
        // Reached after connectToServer returns, so the vanilla onSelect never runs for a parsed
        // endpoint.
        ci.cancel();
    }

    private void tunnelyrefab$onInputChanged() {
        String value = this.field_2463.method_1882();
        boolean isEndpoint = TunnelyResolver.isEndpoint(value);
        // Acting only on a change means typing an endpoint key by key shows the toast once, not on
        // every keystroke.
        if (isEndpoint != tunnelyrefab$lastWasEndpoint) {
            tunnelyrefab$lastWasEndpoint = isEndpoint;
            if (isEndpoint) {
                // Change label to indicate relay mode
                field_2462.method_25355(class_2561.method_43470("Join via Tunnely"));
                ToastNotificationManager.getInstance().showWarning("Tunnely", "Endpoint detected. Press Join to connect via relay.");
                var parsed = TunnelyResolver.parseEndpoint(value);
                // If isEndpoint accepts the value but parseEndpoint returns null, the text is left
                // unchanged.
                if (parsed != null) tunnelyrefab$setNormalizedText(parsed);
            } else {
                // Revert to vanilla label
                field_2462.method_25355(class_2561.method_43471("selectServer.select"));
            }
        }
    }

    private void tunnelyrefab$setNormalizedText(TunnelyResolver.ParsedEndpoint endpoint) {
        // A call that arrives while a rewrite is in progress, for example through the responder,
        // returns at once.
        if (tunnelyrefab$normalizing) return;
        tunnelyrefab$normalizing = true;
        try {
            // relayUrl R and sessionId S give "R/S".
            String normalized = endpoint.relayUrl + "/" + endpoint.sessionId;
            // Only replace if different
            if (!normalized.equals(field_2463.method_1882())) {
                field_2463.method_1852(normalized);
            }
        } finally {
            // Cleared in finally so a throwing method_1852 does not leave normalization blocked.
            tunnelyrefab$normalizing = false;
        }
    }

    /**
     * Checks run in order and the first match wins. "Session not found: connection reset" gives
     * NOT_FOUND, and "version timeout" gives CONNECTION_FAILED before INCOMPATIBLE is tested. Null
     * or unmatched text gives GENERIC.
     */
    private static String tunnelyrefab$categorizeError(String error) {
        if (error == null) return "GENERIC";
        String lower = error.toLowerCase();
        if (lower.contains("full") || lower.contains("capacity")) return "FULL";
        if (lower.contains("not authorized") || lower.contains("unauthorized")) return "NOT_AUTHORIZED";
        if (lower.contains("not found") || lower.contains("session not found")) return "NOT_FOUND";
        if (lower.contains("connection") || lower.contains("timeout") || lower.contains("failed to connect")) return "CONNECTION_FAILED";
        if (lower.contains("incompatible") || lower.contains("version")) return "INCOMPATIBLE";
        return "GENERIC";
    }
}
