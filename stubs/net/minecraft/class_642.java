// Stand-in for the game's server list entry (class_642); the stand-in game keeps nothing of it.
package net.minecraft;

public class class_642 {
    public class_642(String name, String address, class_8678 type) {
    }

    public enum class_8678 {
        field_45611
    }
}
