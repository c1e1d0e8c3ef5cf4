// Stand-in for the game's Direct Connect screen (class_420). Where it reaches the points that
// DirectJoinServerScreenMixin injects at, it runs the mixin's handlers through the stand-in mixin loader.
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.MixinLoader;

public class class_420 extends class_437 {
    private final class_437 parent;
    public class_4185 field_2462;
    public class_342 field_2463;

    /**
     * The game's constructor also takes a callback and a server entry, and its select hands the
     * address to that callback instead of connecting.
     */
    public class_420(class_437 parent) {
        super(class_2561.method_43471("selectServer.direct"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        field_2463 = method_37063(new class_342(field_22789 / 2 - 100, 100, 200));
        field_2463.method_1863(text -> method_2169());
        field_2462 = method_37063(class_4185.method_46430(class_2561.method_43471("selectServer.select"), b -> onSelect())
            .method_46434(field_22789 / 2 - 100, 150, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> method_25419())
            .method_46434(field_22789 / 2 - 100, 174, 200, 20).method_46431());
        method_2169();
        MixinLoader.inject(this, "init", "TAIL", new CallbackInfo("init", false));
    }

    /** Vanilla's button update: Join takes a host with an optional port. */
    public void method_2169() {
        // The game validates with its server address parser, not this pattern.
        field_2462.field_22763 = field_2463.method_1882().matches("[\\w.-]+(:\\d{1,5})?");
        MixinLoader.inject(this, "updateSelectButtonStatus", "TAIL", new CallbackInfo("updateSelectButtonStatus", false));
    }

    private void onSelect() {
        CallbackInfo ci = new CallbackInfo("onSelect", true);
        MixinLoader.inject(this, "onSelect", "HEAD", ci);
        if (ci.isCancelled()) {
            return;
        }
        String address = field_2463.method_1882();
        String[] hostPort = address.split(":");
        class_412.method_36877(this, field_22787, new class_639(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 25565),
            new class_642("Server", address, class_642.class_8678.field_45611), false, null);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
