// Stand-in for the game's cookie storage (class_9112) that a join may carry; the stand-in game passes none.
package net.minecraft;

public final class class_9112 {
}
