// Stand-in for the mixin loader's part, for the client mixins that tunnelyrefab.mixins.json lists: each is
// rebuilt as a subclass of its target with its @Shadow members pointed at the target's, and the target runs
// its @Inject handlers where it reaches their injection points (inject below).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinLoader extends ClassLoader {
    private static final String CONFIG = "tunnelyrefab.mixins.json";
    private static MixinLoader instance;
    /** Target class name to the applied mixin class. */
    private final Map<String, Class<?>> applied = new HashMap<>();

    private MixinLoader() throws IOException {
        super(MixinLoader.class.getClassLoader());
        JsonObject config;
        try (Reader reader = new InputStreamReader(getResourceAsStream(CONFIG), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Only the client list is applied; Mixin also applies the common mixins list and, on a
        // server, the server list.
        for (JsonElement name : config.getAsJsonArray("client")) {
            ClassNode mixin = read(config.get("package").getAsString() + "." + name.getAsString());
            // Only the first type of the annotation's first value is taken; Mixin applies a mixin
            // to each target it names.
            Type target = (Type) ((List<?>) annotation(mixin.invisibleAnnotations, "Mixin").values.get(1)).get(0);
            byte[] bytes = apply(mixin, target.getInternalName());
            applied.put(target.getClassName(), defineClass(mixin.name.replace('/', '.'), bytes, 0, bytes.length));
        }
    }

    /** Constructs the target class with its mixins applied, as the game does once the loader has run. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T create(Class<T> target, Object... args) throws ReflectiveOperationException, IOException {
        if (instance == null) {
            instance = new MixinLoader();
        }
        Class<?> type = instance.applied.getOrDefault(target.getName(), target);
        // Only objects made through create get the mixins here; with Mixin the target class itself
        // is changed, so every instance has them.
        return (T) type.getConstructor(target.getConstructors()[0].getParameterTypes()).newInstance(args);
    }

    /** Runs the handlers that the screen's mixins inject at this point of the method. */
    public static void inject(Object target, String method, String at, CallbackInfo ci) {
        for (Method handler : target.getClass().getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            // Matching is by plain method name and the first injection point's value, without the
            // descriptors or ordinals that Mixin can use.
            if (inject != null && Arrays.asList(inject.method()).contains(method) && inject.at()[0].value().equals(at)) {
                handler.setAccessible(true);
                try {
                    // Handlers get only the CallbackInfo here; Mixin can also pass them the target
                    // method's arguments first.
                    handler.invoke(target, ci);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private ClassNode read(String className) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = getResourceAsStream(className.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        }
        return node;
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, String simpleName) {
        return annotations == null ? null : annotations.stream()
            .filter(a -> a.desc.endsWith("/" + simpleName + ";")).findFirst().orElse(null);
    }

    /** Makes the mixin a subclass of its target, its shadows the target's own members. */
    private static byte[] apply(ClassNode mixin, String target) throws IOException {
        Set<String> shadows = new HashSet<>();
        mixin.fields.removeIf(f -> annotation(f.visibleAnnotations, "Shadow") != null && shadows.add(f.name));
        mixin.methods.removeIf(m -> annotation(m.visibleAnnotations, "Shadow") != null && shadows.add(m.name));
        String constructor;
        try {
            constructor = Type.getConstructorDescriptor(Class.forName(target.replace('/', '.')).getConstructors()[0]);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        String superName = mixin.superName;
        mixin.superName = target;
        mixin.access &= ~Opcodes.ACC_ABSTRACT;
        for (MethodNode method : mixin.methods) {
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof FieldInsnNode field && field.owner.equals(mixin.name) && shadows.contains(field.name)) {
                    field.owner = target;
                } else if (insn instanceof MethodInsnNode call && call.owner.equals(mixin.name) && shadows.contains(call.name)) {
                    call.owner = target;
                    call.setOpcode(Opcodes.INVOKEVIRTUAL);
                } else if (insn instanceof MethodInsnNode call && method.name.equals("<init>") && call.name.equals("<init>") && call.owner.equals(superName)) {
                    InsnList loads = new InsnList();
                    int slot = 1;
                    for (Type arg : Type.getArgumentTypes(constructor)) {
                        loads.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                        slot += arg.getSize();
                    }
                    method.instructions.insertBefore(call, loads);
                    call.owner = target;
                    call.desc = constructor;
                    method.desc = constructor;
                }
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        mixin.accept(writer);
        return writer.toByteArray();
    }
}
