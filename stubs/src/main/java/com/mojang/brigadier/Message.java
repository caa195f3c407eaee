// Stand-in for Brigadier (Message), not the library: written for Cynemex's build and example.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
